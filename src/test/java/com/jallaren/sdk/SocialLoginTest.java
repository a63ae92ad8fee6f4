/*
 * Robolectric tests drive the SDK's Google, Facebook and TikTok logins against an in-process
 * activity. Success is read from the recorded logins or from an Outcome's awaited text. Failure is
 * read from the latest toast or from the same Outcome. For TikTok, the Intent the auth request
 * starts is handed back through JallaRenSDK.onNewIntent, as a returning redirect would be.
 */
package com.jallaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jallaren.controller.JallaRenGoogleLoginCtrl;
import com.jallaren.controller.JallaRenTiktokApi;
import com.jallaren.model.JallaRenStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest extends SdkTestBase {

    @Test
    public void googleIdTokenLogsInAndSignInWithoutPlayServicesIsReported() {
        initFully();
        Outcome verified = new Outcome();
        // The nanoTime suffix gives each run a different ID token.
        JallaRenGoogleLoginCtrl.instance().startGoogleLogin(activity, verified, true, "g-1", "id-token-" + System.nanoTime());
        // The photo question is answered on every poll, so the flow can get past it whenever it
        // shows up; the wait ends once a login has been recorded.
        await(() -> {
            answerPhotoQuestion(false);
            return !logins().isEmpty();
        });

        tapLoginType(1);
        await(() -> shadowOf(activity).getNextStartedActivityForResult() != null);
        // A cancelled result with no data, under the code the sign-in activity was started for,
        // must surface as a "Login failed" toast.
        JallaRenSDK.onActivityResult(51, Activity.RESULT_CANCELED, null);
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Login failed"));
    }

    @Test
    public void googleVerifyThatIsNotAnsweredIsReported() {
        initFully();
        // The network is cut before the call, so the verify request gets no answer and the Outcome
        // must carry the network error text.
        cutNetwork();
        Outcome verified = new Outcome();
        JallaRenGoogleLoginCtrl.instance().startGoogleLogin(activity, verified, true, "g-1", "id-token-1");
        assertEquals("failed: Network error, please try again", verified.await());
    }

    @Test
    public void facebookLoginBackedOutOfIsReported() {
        initFully();
        tapLoginType(2);
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertTrue(facebook.getComponent().getClassName().startsWith("com.facebook"));
        JallaRenSDK.onActivityResult(64206, Activity.RESULT_CANCELED, null);
        await(() -> "Login failed: fb login cancel".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tiktokLoginThroughTheRedirectThenBindOnAGuest() {
        JallaRenSDK.init(activity, listener);
        tapLoginType(3);
        // The started Intent is the auth redirect, delivered back as a new intent to finish the
        // login.
        JallaRenSDK.onNewIntent(shadowOf(activity).getNextStartedActivity());
        await(() -> {
            answerPhotoQuestion(false);
            return !logins().isEmpty();
        });

        loginAsGuest();
        Outcome bound = new Outcome();
        // This binds TikTok to the guest's access token; the Outcome must report "ok".
        JallaRenTiktokApi.instance().startTiktokAuthForGame(activity, JallaRenStatus.instance().accessToken, bound);
        JallaRenSDK.onNewIntent(shadowOf(activity).getNextStartedActivity());
        assertEquals("ok", bound.await());
    }

    @Test
    public void tiktokLoginCancelledOrNotAnsweredIsReported() {
        JallaRenSDK.init(activity, listener);
        tapLoginType(3);
        // The redirect started by the tap is discarded, so only the error redirect built below is
        // delivered.
        shadowOf(activity).getNextStartedActivity();
        // This redirect carries an error but no code, which must give the "AuthCode isEmpty"
        // failure.
        JallaRenSDK.onNewIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(activity.getPackageName()
                + "://tiktokoauthinlogin?error=access_denied&error_description=cancelled&error_code=-2")));
        await(() -> "Login failed: AuthCode isEmpty".equals(ShadowToast.getTextOfLatestToast()));

        Outcome login = new Outcome();
        JallaRenTiktokApi.instance().startTiktokAuthInLoginView(activity, false, login);
        // Cutting the network after the request but before the redirect lets the code arrive while
        // the exchange that follows goes unanswered.
        cutNetwork();
        JallaRenSDK.onNewIntent(shadowOf(activity).getNextStartedActivity());
        assertEquals("failed: Network error, please try again", login.await());
    }
}
