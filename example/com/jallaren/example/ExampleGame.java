/*
 * Example host: one game Activity that links the SDK the way a game does, run under Robolectric
 * against the backend stand-in (stubs/com/jallaren/backend). A player agrees to the terms, logs
 * in as a guest, buys gems, opens the notices and user center, shares, registers and logs in with
 * an account, tries TikTok, Google and Facebook, sends events and logs out; each answer the SDK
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
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.jallaren.controller.JallaRenLoginController;
import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenRegisterCallBack;
import com.jallaren.interfaces.JallaRenShareCallBack;
import com.jallaren.interfaces.JallaRenSDKListener;
import com.jallaren.sdk.JallaRenSDK;
import com.jallaren.tools.JallaRenRes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * Runs a whole game session as one Robolectric test. The SDK's dialogs, started activities and
 * toasts are read back through shadows, and the main looper is driven by hand with idle().
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /** The game's Activity: it starts the SDK and forwards its lifecycle, as the SDK asks. */
    public static class GameActivity extends Activity implements JallaRenSDKListener {
        /**
         * Set by onLoginSuccess. awaitLogin clears it before each wait, so an earlier login cannot
         * end the next wait.
         */
        boolean loggedIn;
        /**
         * Set by both pay callbacks, so a wait ends on success and on failure alike; play() clears
         * it before it starts a purchase.
         */
        boolean payAnswered;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            JallaRenSDK.onCreate(this);
            // Init is started with this Activity as the listener for login and pay results. play()
            // waits for each page init opens rather than expecting it right after setup.
            JallaRenSDK.init(this, this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            JallaRenSDK.onResume(this);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // This forwarding is why play() can hand back the share, Google and Facebook results
            // by calling game.onActivityResult directly.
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

    /**
     * Polls at most 1000 times, running the main looper's pending tasks and then sleeping 10 ms,
     * so it gives up after roughly ten seconds plus the work done. On a timeout or an interrupt it
     * simply returns, and the failure shows only in what is printed later.
     */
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

    private GameActivity game;

    /**
     * Opens the SDK login dialog and clicks one login type. Positions follow the list that
     * showLoginView builds: 0 guest, 1 Google, 2 Facebook, 3 TikTok.
     */
    private void tapLoginType(int position) throws InterruptedException {
        Thread.sleep(1600); // the SDK drops a second tap within 1.5 s
        JallaRenSDK.login();
        // Idling runs the posted work, so the dialog is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The first child of the dialog's content frame is the SDK's vertical layout. Its last
        // child is the login-type list, placed after the optional last-account button, so counting
        // from the end works whether or not an account is saved.
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView types = (RecyclerView) root.getChildAt(root.getChildCount() - 1);
        System.out.println("sdk: login list with " + types.getAdapter().getItemCount() + " types, the player taps " + position);
        // getChildAt(position) relies on all four items having been laid out as children of the
        // RecyclerView.
        types.getChildAt(position).findViewById(JallaRenRes.getId(game, "jallaren_login_type_item")).performClick();
    }

    /** Waits for a login, answering the save-picture question of a new account. */
    private void awaitLogin(boolean allowPicture) {
        // Cleared here so that only a login after this call ends the wait.
        game.loggedIn = false;
        await(() -> {
            AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
            // Each poll checks again. Only an alert that is still showing is answered, so an old
            // dismissed one is skipped.
            if (question != null && question.isShowing()) {
                System.out.println("sdk: asks to save the account picture, the player " + (allowPicture ? "allows" : "refuses"));
                question.getButton(allowPicture ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
            }
            return game.loggedIn;
        });
    }

    /**
     * Callback that only prints the outcome, labelled with what, for the calls whose result the
     * session does not wait for.
     */
    private static JallaRenCommonCallBack print(String what) {
        return new JallaRenCommonCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                System.out.println("game: " + what + " ok");
            }

            @Override
            public void onFailed(String code, String message, String detail) {
                System.out.println("game: " + what + " failed, " + code + " " + message);
            }
        };
    }

    @Test
    public void play() throws Exception {
        // The backend is started and INTERNET granted before the Firebase and Facebook init
        // providers are set up. Only then is the Activity built, and its onCreate starts the SDK.
        JallaRenBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.jallaren.sdk.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.jallaren.sdk.FacebookInitProvider");
        game = Robolectric.buildActivity(GameActivity.class).setup().get();

        // A one-element array, so the lambda can keep the intent it finds.
        Intent[] page = new Intent[1];
        // Robolectric does not launch started activities. The test takes the terms intent and
        // builds that Activity itself, then clicks agree.
        await(() -> (page[0] = shadowOf(game).getNextStartedActivity()) != null);
        System.out.println("sdk: shows the terms, the player agrees");
        Robolectric.buildActivity(JuHePrivacyView.class, page[0]).setup().get().agreeButton.performClick();
        // After agreeing, the consent and IP steps run; the next started activity is the age-tips
        // page.
        await(() -> (page[0] = shadowOf(game).getNextStartedActivity()) != null);
        System.out.println("sdk: IP info " + JallaRenSDKImp.instance().ipInfo + "; shows the age tips, the player closes them");
        Robolectric.buildActivity(JuHeAgeTipsPage.class, page[0]).setup().get().closeButton.performClick();
        // inited becomes true only at the end of initLibraries, after the age tips are closed.
        await(() -> JallaRenSDKImp.instance().inited);
        System.out.println("sdk: init done");

        tapLoginType(0);
        awaitLogin(false);
        // after a login the SDK looks for unfinished purchases, and tells the game when it cannot
        await(() -> game.payAnswered);
        game.payAnswered = false;
        // The order id is made unique by the clock. In payImp it becomes payOrderId, which a
        // successful payment later looks up.
        JallaRenSDK.pay("example", "s1", "Server 1", "order-" + System.currentTimeMillis(), "role1", "", "", "", "gems_100", "USD", "0.99", "100 gems");
        await(() -> game.payAnswered);

        JallaRenSDK.showVFiveNoticeView("g1", result -> System.out.println("game: notice " + result));
        System.out.println("sdk: notice page open");
        // Dismissing the latest dialog closes the notice page. Idling lets its dismiss listener
        // run, which is what calls the notice callback.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        JallaRenSDK.showUserCenter("{\"role\":\"role1\"}");
        System.out.println("sdk: user center open");
        JallaRenSDK.hideUserCenter();
        // vip "2" and balance "300" travel as the extra key and value pairs of roleEvent. The
        // empty extra object adds no keys.
        JallaRenSDK.uploadRoleLogin("role1", "Hero", "5", "Server 1", "s1", "1700000000", "guild", "2", "300", new JSONObject());
        JallaRenSDK.fbShare(game, "https://jallaren.test/", new JallaRenShareCallBack() {
            @Override
            public void onSuccess(String result) {
                System.out.println("game: share posted");
            }

            @Override
            public void onFailed(String code, String message, String detail) {
                System.out.println("game: share failed, " + code + " " + message);
            }
        });
        // fbShare starts the share page for a result. The test answers with a canceled protocol
        // result built by NativeProtocol, using the same request code.
        ShadowActivity.IntentForResult share = shadowOf(game).getNextStartedActivityForResult();
        System.out.println("sdk: Facebook share page open, the player closes it");
        game.onActivityResult(share.requestCode, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(share.intent, null, new FacebookOperationCanceledException()));
        shadowOf(Looper.getMainLooper()).idle();

        // The millisecond clock modulo 100000000 gives a fresh name each run, for example
        // 1700000123456 becomes "p123456".
        String user = "p" + System.currentTimeMillis() % 100000000;
        JallaRenLoginController.instance().startNormalRegisterCtrl(game, user, "secret1", "secret1", true, new JallaRenRegisterCallBack() {
            @Override
            public void onSuccess(String result) {
                System.out.println("game: register " + user + " ok");
            }

            @Override
            public void onFailed(String code, String message, String detail) {
                System.out.println("game: register failed, " + message);
            }
        });
        // The wait covers the login that follows a successful registration, and refuses the
        // picture.
        awaitLogin(false);
        // Both logins are sent without waiting, so their results print as they arrive. The
        // awaitLogin below waits for the correct one.
        JallaRenLoginController.instance().startLogin(game, user, "wrong-password", print("login with a wrong password"));
        JallaRenLoginController.instance().startLogin(game, user, "secret1", print("account login"));
        awaitLogin(false);

        tapLoginType(3);
        System.out.println("sdk: TikTok answers through the redirect");
        // The activity started by the TikTok tap is fed straight back through onNewIntent, as the
        // redirect would deliver it.
        JallaRenSDK.onNewIntent(shadowOf(game).getNextStartedActivity());
        // This time the player allows saving the account picture.
        awaitLogin(true);
        System.out.println("sdk: the account picture follows the player's first answer");

        tapLoginType(1);
        // Other started activities are skipped until one with request code 51 appears. The cancel
        // below is answered with the same code.
        await(() -> {
            ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
            return started != null && started.requestCode == 51;
        });
        System.out.println("sdk: no Credential Manager here, Google sign-in page open, the player backs out");
        game.onActivityResult(51, Activity.RESULT_CANCELED, null);
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing. The text comes from the jallaren_loginfailed_toast resource plus the failure
        // message.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Login failed"));
        System.out.println("sdk: toast " + ShadowToast.getTextOfLatestToast());

        tapLoginType(2);
        System.out.println("sdk: Facebook login page open, the player backs out");
        // A canceled result with null data is delivered under request code 64206. The test then
        // waits for a toast whose text contains "fb".
        game.onActivityResult(64206, Activity.RESULT_CANCELED, null);
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("fb"));
        System.out.println("sdk: toast " + ShadowToast.getTextOfLatestToast());

        JallaRenSDK.customEvent(game, new JSONObject("{\"event_name\":\"level_up\",\"event_values\":{\"level\":2}}"));
        // TDAnalytics.events is read as a static collection, to count what the analytics side
        // recorded.
        System.out.println("game: custom event sent, analytics has " + cn.thinkingdata.analytics.TDAnalytics.events.size() + " events");
        // Logging out clears the user fields kept in JallaRenStatus.
        JallaRenSDK.logout();
        System.out.println("game: logged out");
    }
}
