package com.jallaren.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.jallaren.backend.JallaRenBackend;
import com.jallaren.interfaces.JallaRenSDKListener;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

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

    @Before
    public void startGame() {
        // the platform starts the providers the manifest declares; Robolectric leaves that to its caller
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.jallaren.sdk.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.jallaren.sdk.FacebookInitProvider");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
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
}
