/*
 * Drives JallaRenSDK's payment, order tracking, web pages, Facebook share, analytics and lifecycle
 * calls against the local backend that SdkTestBase starts, reading outcomes from the recording
 * listener, TDAnalytics.events and Robolectric shadows. Each test begins from the base class's
 * @Before, which drops the SDK singletons and builds a fresh game Activity. Most SDK calls answer
 * asynchronously, so each check is preceded by await, which pumps the main looper until a
 * condition holds, or settle, which pumps twenty rounds to show that nothing more arrives.
 */
package com.jallaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import cn.thinkingdata.analytics.TDAnalytics;

import com.jallaren.interfaces.JallaRenShareCallBack;
import com.jallaren.model.JallaRenStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest extends SdkTestBase {

    /**
     * Assumes the dialog's content view holds a WebView as its first child and returns the last
     * URL the shadow saw loaded into it; another layout makes the cast fail.
     */
    private static String pageUrl(Dialog dialog) {
        WebView page = (WebView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void payWithoutAStoreIsReportedUnpaidAndARefundCheckTellsTheGameNothing() {
        String userId = loginAsGuest();
        results.clear();
        // With no store connection under Robolectric, pay ends in onPayFailed with code -2, so
        // "pay failed -2" is recorded and "paid" must never be.
        JallaRenSDK.pay("game", "s1", "Server 1", "cp-order-1", "role1", "", "", "", "gems_100", "USD", "0.99", "100 gems");
        await(() -> results.contains("pay failed -2"));
        assertFalse(results.contains("paid"));

        Outcome iap = new Outcome();
        JallaRenSDK.getGoogleIapInfo(activity, Arrays.asList("gems_100"), iap);
        // The Outcome answer is "failed: " plus the message, so only the prefix is checked.
        assertTrue(iap.await().startsWith("failed"));

        results.clear();
        JallaRenSDK.checkRefund("cp-order-1", "gems_100", result -> results.add("refund " + result));
        // settle rather than await, because the expectation is that the refund callback is never
        // called at all.
        settle();
        assertTrue(results.isEmpty());
        // Neither the failed payment nor the refund check logs the guest out.
        assertEquals(userId, JallaRenStatus.instance().userid);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPaidOrderIsTrackedAndOneWithAnEmptyAmountDropped() throws Exception {
        // Reaches the backend's private order map by reflection so that orders can be seeded
        // without a real purchase.
        java.lang.reflect.Field field = com.jallaren.backend.JallaRenBackend.class.getDeclaredField("orders");
        field.setAccessible(true);
        java.util.Map<String, JSONObject> orders = (java.util.Map<String, JSONObject>) field.get(backend);
        synchronized (backend) {
            orders.put("o-whole", new JSONObject().put("order_id", "o-whole").put("money", "0.99").put("status", "1")
                    .put("type", "1").put("is_sandbox", "0").put("real_money", "0.99"));
            // A copy of o-whole that differs only in its id and an empty money value.
            orders.put("o-empty", new JSONObject(orders.get("o-whole").toString()).put("order_id", "o-empty").put("money", ""));
        }
        // Cleared so that the count below measures these two lookups alone.
        TDAnalytics.events.clear();
        // The empty order is asked for first; had it been tracked it would be event 0, so the
        // single event being o-whole shows it was dropped, not merely late.
        com.gartavia.ctrls.JuHeOrderCtrl.instance().getOrderInfo(activity, "o-empty");
        com.gartavia.ctrls.JuHeOrderCtrl.instance().getOrderInfo(activity, "o-whole");
        await(() -> !TDAnalytics.events.isEmpty());
        // Waits further after the first event so that a late second event would still be counted.
        settle();
        assertEquals(1, TDAnalytics.events.size());
        assertEquals("o-whole", ((JSONObject) TDAnalytics.events.get(0)[1]).getString("order_id"));
    }

    @Test
    public void webPagesOpenForTheLoggedInUserAndTellWhenClosed() {
        String userId = loginAsGuest();
        JallaRenSDK.showNoticeView("g7");
        String notice = pageUrl(ShadowDialog.getLatestDialog());
        // The notice URL carries app id 1001 and the logged-in user id, with the requested game id
        // appended last.
        assertTrue(notice, notice.startsWith("http://127.0.0.1:18765/usercenter/notice?app_id=1001&userid=" + userId));
        assertTrue(notice, notice.endsWith("&game_id=g7"));

        String[] closed = new String[1];
        JallaRenSDK.showFaceView(activity, 2, result -> closed[0] = result);
        // Dismissing the face dialog must make the SDK call back with "close".
        ShadowDialog.getLatestDialog().dismiss();
        await(() -> "close".equals(closed[0]));

        JallaRenSDK.showUserCenter("{\"role\":\"r1\"}");
        Dialog center = ShadowDialog.getLatestDialog();
        assertTrue(pageUrl(center).contains("/center?"));
        // hideUserCenter dismisses the same dialog that showUserCenter opened.
        JallaRenSDK.hideUserCenter();
        assertFalse(center.isShowing());

        JallaRenSDK.showAIHelperView();
        // The AI helper opens as a started Activity whose data URL carries the user id, not as a
        // dialog.
        Intent desk = shadowOf(activity).getNextStartedActivity();
        assertTrue(desk.getDataString(), desk.getDataString().contains("/aihelp?userid=" + userId));
        JallaRenSDK.openOfficialWeb(activity, "https://jallaren.test/");
        // openOfficialWeb passes the URL on unchanged as the Intent's data.
        assertEquals("https://jallaren.test/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void facebookShareBackedOutOfIsReported() {
        // Full init is needed so that the Facebook share has been set up before fbShare runs.
        initFully();
        String[] answer = new String[1];
        JallaRenSDK.fbShare(activity, "https://jallaren.test/share", new JallaRenShareCallBack() {
            @Override
            public void onSuccess(String result) {
                answer[0] = "ok";
            }

            @Override
            public void onFailed(String code, String message, String detail) {
                answer[0] = code;
            }
        });
        // the share page closed without posting answers with the call it was started for
        org.robolectric.shadows.ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        // Returns the share's own request code with a cancel result and a cancel exception, as the
        // share page does when the player backs out; the SDK must turn this into onFailed with
        // code -1001.
        JallaRenSDK.onActivityResult(share.requestCode, Activity.RESULT_CANCELED, com.facebook.internal.NativeProtocol
                .createProtocolResultIntent(share.intent, null, new com.facebook.FacebookOperationCanceledException()));
        await(() -> answer[0] != null);
        assertEquals("-1001", answer[0]);
    }

    @Test
    public void customAndRoleEventsReachTheAnalytics() throws Exception {
        initFully();
        TDAnalytics.events.clear();
        // event_name becomes the event name and event_values its properties, so "lv" carries level
        // 5.
        JallaRenSDK.customEvent(activity, new JSONObject("{\"event_name\":\"lv\",\"event_values\":{\"level\":5}}"));
        // No await follows: both events are read at indexes 0 and 1 in call order, and the extra
        // JSON ("map") is merged into the role_login properties beside roleid and vip.
        JallaRenSDK.uploadRoleLogin("r1", "Hero", "5", "Server 1", "s1", "1700000000", "guild", "2", "300",
                new JSONObject("{\"map\":\"north\"}"));
        assertEquals("lv", TDAnalytics.events.get(0)[0]);
        assertEquals(5, ((JSONObject) TDAnalytics.events.get(0)[1]).getInt("level"));
        assertEquals("role_login", TDAnalytics.events.get(1)[0]);
        JSONObject role = (JSONObject) TDAnalytics.events.get(1)[1];
        assertEquals("r1", role.getString("roleid"));
        assertEquals("2", role.getString("vip"));
        assertEquals("north", role.getString("map"));
    }

    @Test
    public void logoutForgetsTheUserAndLifecycleFollowsTheCurrentActivity() {
        loginAsGuest();
        // Logout clears both the user id and the access token.
        JallaRenSDK.logout();
        assertNull(JallaRenStatus.instance().userid);
        assertNull(JallaRenStatus.instance().accessToken);

        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        // onResume makes the given activity current, and the notice dialog below is built on it,
        // read back through the dialog context's base context.
        JallaRenSDK.onResume(second);
        assertEquals(second, JallaRenStatus.instance().currentActivity);
        JallaRenSDK.showNoticeView("g7");
        assertEquals(second, ((android.content.ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}
