/*
 * Exercises account flows through JallaRenSDK and JallaRenLoginController against the local
 * backend: guest login and its saved-account relogin, register and change password, email register
 * and reset by mailed code, and the real-name form. Controller calls report into an Outcome, whose
 * await pumps the main looper until "ok" or "failed: message" arrives; logins reaching the game
 * are read from the recording listener.
 */
package com.jallaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.view.ViewGroup;

import com.jallaren.controller.JallaRenLoginController;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.views.JallaRenYueNanSmrzView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestBase {
    private final JallaRenLoginController login = JallaRenLoginController.instance();

    @Test
    public void guestLoginFromTheListThenTheSavedAccountLogsInAgain() {
        JallaRenSDK.init(activity, listener);
        // Four login types: guest, Google, Facebook and TikTok.
        assertEquals(4, showLoginList().getAdapter().getItemCount());
        String guestId = loginAsGuest();
        assertEquals(guestId, JallaRenStatus.instance().userid);

        JallaRenSDK.login();
        shadowOf(Looper.getMainLooper()).idle();
        // The second login call shows a saved-account dialog instead of the list; the first child
        // of its root view is the button that logs that account in.
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((Button) root.getChildAt(0)).performClick();
        await(() -> logins().size() == 2);
        assertEquals("login " + guestId, logins().get(1));
    }

    @Test
    public void registeredAccountChangesItsPasswordAndOnlyTheNewOneLogsIn() {
        JallaRenSDK.init(activity, listener);
        // nanoTime modulo 100000000 gives a name unique per run, so repeated runs against the same
        // backend don't collide; it holds only letters and digits, which the register check
        // requires.
        String user = "p" + System.nanoTime() % 100000000;
        Outcome registered = new Outcome();
        login.startNormalRegisterCtrl(activity, user, "secret1", "secret1", true, registered);
        assertEquals("ok", registered.await());
        Outcome changed = new Outcome();
        login.starChangePwdCtrl(activity, user, "secret1", "secret22", "secret22", changed);
        assertEquals("ok", changed.await());

        Outcome oldPassword = new Outcome();
        login.startLogin(activity, user, "secret1", oldPassword);
        // After the change the old password is refused with the backend's message.
        assertEquals("failed: wrong password", oldPassword.await());
        Outcome newPassword = new Outcome();
        login.startLogin(activity, user, "secret22", newPassword);
        assertEquals("ok", newPassword.await());
        assertEquals(user, JallaRenStatus.instance().username);
        // The last login the game heard of belongs to the newly logged-in account.
        assertEquals("login " + JallaRenStatus.instance().userid, logins().get(logins().size() - 1));
    }

    @Test
    public void emailAccountNeedsTheMailedCodeAndResetsItsPasswordByEmail() {
        JallaRenSDK.init(activity, listener);
        String email = "p" + System.nanoTime() + "@mail.test";
        Outcome sent = new Outcome();
        login.sendEmailRegisterCodeCtrl(activity, email, "1", sent);
        assertEquals("ok", sent.await());
        Outcome wrongCode = new Outcome();
        // A wrong code is refused before any account is made.
        login.startEmailRegisterCtrl(activity, email, "000000x", "secret1", "secret1", "", true, wrongCode);
        assertEquals("failed: verification code error", wrongCode.await());
        Outcome registered = new Outcome();
        // lastCode reads the code the backend issued for this address, as the player would read it
        // from the mail.
        login.startEmailRegisterCtrl(activity, email, backend.lastCode(email), "secret1", "secret1", "", true, registered);
        assertEquals("ok", registered.await());

        Outcome resent = new Outcome();
        // Sent again, with "2" in place of "1", to get a fresh code for the password reset.
        login.sendEmailRegisterCodeCtrl(activity, email, "2", resent);
        assertEquals("ok", resent.await());
        Outcome reset = new Outcome();
        login.starChangePwdByEmailCtrl(activity, email, backend.lastCode(email), "secret33", "secret33", reset);
        assertEquals("ok", reset.await());
        Outcome loggedIn = new Outcome();
        login.startLogin(activity, email, "secret33", loggedIn);
        assertEquals("ok", loggedIn.await());
    }

    @Test
    public void realNameFormSendsACodeAndSubmitsTheIdentity() {
        // The form submits for the logged-in account, so a guest is logged in first.
        loginAsGuest();
        JallaRenYueNanSmrzView form = Robolectric.buildActivity(JallaRenYueNanSmrzView.class).setup().get();
        form.phone.setText("0901234567");
        form.sendCodeButton.performClick();
        await(() -> "The code is sent".equals(ShadowToast.getTextOfLatestToast()));
        form.submitButton.performClick();
        // Submitting with an empty country fails, and the form stays open.
        await(() -> "country is required".equals(ShadowToast.getTextOfLatestToast()));
        form.country.setText("VN");
        form.idType.setText("passport");
        form.idNumber.setText("B1234567");
        form.firstName.setText("An");
        form.lastName.setText("Nguyen");
        form.submitButton.performClick();
        await(() -> "identity verified".equals(ShadowToast.getTextOfLatestToast()));
        // Only a successful submit finishes the form.
        assertTrue(form.isFinishing());
    }
}
