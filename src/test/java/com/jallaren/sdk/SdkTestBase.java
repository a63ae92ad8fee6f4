package com.jallaren.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jallaren.backend.JallaRenBackend;
import com.jallaren.interfaces.JallaRenSDKListener;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.gartavia.view.JuHeAgeTipsPage;
import com.gartavia.view.JuHePrivacyView;
import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenRegisterCallBack;
import com.jallaren.interfaces.JallaRenStrCallBack;
import com.jallaren.tools.JallaRenRes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A game Activity under Robolectric, the backend stand-in, and a listener that records each result. */
public abstract class SdkTestBase {
    protected static JallaRenBackend backend;
    protected Activity activity;
    protected final List<String> results = new ArrayList<>();
    protected final JallaRenSDKListener listener = new JallaRenSDKListener() {
        @Override
        public void onLoginSuccess(String userId, String token) {
            results.add("login " + userId);
        }

        @Override
        public void onPaySuccess() {
            results.add("paid");
        }

        @Override
        public void onPayFailed(String code, String message, String detail) {
            results.add("pay failed " + code);
        }
    };

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = JallaRenBackend.start();
    }

    /** The SDK's singletons outlive a test in Robolectric's sandbox: drop them, as a new process would. */
    private static void resetSingletons() throws Exception {
        for (String name : new String[]{"com.jallaren.imp.JallaRenSDKImp", "com.jallaren.model.JallaRenStatus",
                "com.jallaren.controller.JallaRenLoginController", "com.jallaren.controller.JallaRenUserDBManager",
                "com.jallaren.controller.JallaRenAiHelperCtrl", "com.jallaren.controller.JallaRenGooglePayCtrl",
                "com.jallaren.controller.JallaRenGoogleLoginCtrl", "com.jallaren.controller.JallaRenFbCtrl",
                "com.jallaren.controller.JallaRenFbEventCtrl", "com.jallaren.controller.JallaRenFirebaseCtrl",
                "com.jallaren.controller.JallaRenAppsFlyerCtrl", "com.jallaren.controller.JallaRenTiktokApi",
                "com.jallaren.controller.JallaRenPhotoCtrl", "com.gartavia.ctrls.JuHePrivacyCtrl", "com.gartavia.ctrls.JuHeIpCtrl",
                "com.gartavia.ctrls.JuHeAgeTipsCtrl", "com.gartavia.ctrls.JuHeGoogleUmpCtrl", "com.gartavia.ctrls.JuHeOrderCtrl"}) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field lastClick = Class.forName("com.jallaren.tools.JallaRenClickTool").getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
    }

    @Before
    public void startGame() throws Exception {
        resetSingletons();
        // the platform starts the providers the manifest declares; Robolectric leaves that to its caller
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.jallaren.sdk.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.jallaren.sdk.FacebookInitProvider");
        // the platform grants the install-time permissions the manifest asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Points the SDK at a port of this machine where nothing listens, so that no call is answered (for this test alone). */
    protected void cutNetwork() {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("JallaRenSDK_SERVER_URL", "http://127.0.0.1:1/");
    }

    /** Lets the backend's answers to what was just sent arrive, for checking that nothing followed. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            await(() -> true);
        }
    }

    /** Runs the main looper until the condition holds, as the answers of the backend arrive. */
    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The logins the game heard of; after each, the SDK also looks for unfinished purchases. */
    protected List<String> logins() {
        List<String> logins = new ArrayList<>();
        for (String result : results) {
            if (result.startsWith("login ")) {
                logins.add(result);
            }
        }
        return logins;
    }

    /** Records what a controller callback answered: "ok" or "failed: message". */
    protected static class Outcome implements JallaRenCommonCallBack, JallaRenStrCallBack, JallaRenRegisterCallBack {
        public String answer;

        @Override
        public void onSuccess(JSONObject result) {
            answer = "ok";
        }

        @Override
        public void onSuccess(String result) {
            answer = "ok";
        }

        @Override
        public void onFailed(String code, String message, String detail) {
            answer = "failed: " + message;
        }

        public String await() {
            SdkTestBase.await(() -> answer != null);
            return answer;
        }
    }

    /** Taps a login type in the list that JallaRenSDK.login shows: 0 guest, 1 Google, 2 Facebook, 3 TikTok. */
    protected RecyclerView showLoginList() {
        JallaRenSDK.login();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        return (RecyclerView) root.getChildAt(root.getChildCount() - 1);
    }

    protected void tapLoginType(int position) {
        RecyclerView list = showLoginList();
        list.getChildAt(position).findViewById(JallaRenRes.getId(activity, "jallaren_login_type_item")).performClick();
    }

    /** Answers the save-picture question if a new account asks it. */
    protected void answerPhotoQuestion(boolean allow) {
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        if (question != null && question.isShowing()) {
            question.getButton(allow ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        }
    }

    /** Runs init to its end the way a player does: agrees to the terms and closes the first age-tips page. */
    protected void initFully() {
        JallaRenSDK.init(activity, listener);
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(JuHePrivacyView.class.getName(), started[0].getComponent().getClassName());
        Robolectric.buildActivity(JuHePrivacyView.class, started[0]).setup().get().agreeButton.performClick();
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(JuHeAgeTipsPage.class.getName(), started[0].getComponent().getClassName());
        Robolectric.buildActivity(JuHeAgeTipsPage.class, started[0]).setup().get().closeButton.performClick();
        await(() -> JallaRenSDKImp.instance().inited);
    }

    /** Logs in as this device's guest, the way a player does, and returns the user id. */
    protected String loginAsGuest() {
        JallaRenSDK.init(activity, listener);
        tapLoginType(0);
        await(() -> {
            answerPhotoQuestion(false);
            return !logins().isEmpty();
        });
        return logins().get(logins().size() - 1).substring("login ".length());
    }
}
