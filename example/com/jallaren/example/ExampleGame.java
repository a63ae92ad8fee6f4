/*
 * Example host: one game Activity that links the SDK the way a game does, run under Robolectric
 * against the backend stand-in (stubs/com/jallaren/backend). A player agrees to the terms, logs
 * in as a guest, buys gems, opens the notices, sends events and logs out; each answer the SDK
 * gives the game is printed. Start it with `mvn -B -Pexample test`.
 */
package com.jallaren.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.internal.FacebookInitProvider;
import com.gartavia.view.JuHeAgeTipsPage;
import com.gartavia.view.JuHePrivacyView;
import com.google.firebase.provider.FirebaseInitProvider;
import com.jallaren.backend.JallaRenBackend;
import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenSDKListener;
import com.jallaren.sdk.JallaRenSDK;
import com.jallaren.tools.JallaRenRes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /** The game's Activity: it starts the SDK and forwards its lifecycle, as the SDK asks. */
    public static class GameActivity extends Activity implements JallaRenSDKListener {
        boolean loggedIn;
        boolean payAnswered;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            JallaRenSDK.onCreate(this);
            JallaRenSDK.init(this, this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            JallaRenSDK.onResume(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            JallaRenSDK.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onLoginSuccess(String userId, String token) {
            System.out.println("game: login success, user " + userId);
            loggedIn = true;
        }

        @Override
        public void onPaySuccess() {
            System.out.println("game: pay success");
            payAnswered = true;
        }

        @Override
        public void onPayFailed(String code, String message, String detail) {
            System.out.println("game: pay failed, " + code + " " + message);
            payAnswered = true;
        }
    }

    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Test
    public void play() throws Exception {
        JallaRenBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.jallaren.sdk.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.jallaren.sdk.FacebookInitProvider");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        Intent[] page = new Intent[1];
        await(() -> (page[0] = shadowOf(game).getNextStartedActivity()) != null);
        System.out.println("sdk: shows the terms, the player agrees");
        Robolectric.buildActivity(JuHePrivacyView.class, page[0]).setup().get().agreeButton.performClick();
        await(() -> (page[0] = shadowOf(game).getNextStartedActivity()) != null);
        System.out.println("sdk: IP info " + JallaRenSDKImp.instance().ipInfo + "; shows the age tips, the player closes them");
        Robolectric.buildActivity(JuHeAgeTipsPage.class, page[0]).setup().get().closeButton.performClick();
        await(() -> JallaRenSDKImp.instance().inited);
        System.out.println("sdk: init done");

        JallaRenSDK.login();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView types = (RecyclerView) root.getChildAt(root.getChildCount() - 1);
        System.out.println("sdk: login list with " + types.getAdapter().getItemCount() + " types, the player taps guest");
        types.getChildAt(0).findViewById(JallaRenRes.getId(game, "jallaren_login_type_item")).performClick();
        await(() -> {
            AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
            if (question != null && question.isShowing()) {
                System.out.println("sdk: asks to save the account picture, the player refuses");
                question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            }
            return game.loggedIn;
        });

        // after a login the SDK looks for unfinished purchases, and tells the game when it cannot
        await(() -> game.payAnswered);
        game.payAnswered = false;
        JallaRenSDK.pay("example", "s1", "Server 1", "order-" + System.currentTimeMillis(), "role1", "", "", "", "gems_100", "USD", "0.99", "100 gems");
        await(() -> game.payAnswered);

        JallaRenSDK.showVFiveNoticeView("g1", result -> System.out.println("game: notice " + result));
        System.out.println("sdk: notice page open");
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        JallaRenSDK.customEvent(game, new JSONObject("{\"event_name\":\"level_up\",\"event_values\":{\"level\":2}}"));
        System.out.println("game: custom event sent, analytics has " + cn.thinkingdata.analytics.TDAnalytics.events.size() + " events");
        JallaRenSDK.logout();
        System.out.println("game: logged out");
    }
}
