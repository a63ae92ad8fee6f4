/*
 * Stand-in for Google's User Messaging Platform (consent), which no registry serves, under the
 * names the SDK calls it by. This machine has no consent form to show: an update of the consent
 * information completes with consent not required, and a form that is asked for is dismissed at once.
 */
package z2;

import android.app.Activity;

/** The consent information: its status, and an update that answers through the listeners given. */
public class c_2 {
    public enum c_3 { UNKNOWN, NOT_REQUIRED, REQUIRED, OBTAINED }

    public interface b_2 {
        void onConsentInfoUpdateSuccess();
    }

    public interface a_2 {
        void onConsentInfoUpdateFailure(e_2 formError);
    }

    private c_3 status = c_3.UNKNOWN;

    public c_3 a() {
        return status;
    }

    public void b(Activity activity, d_2 params, b_2 success, a_2 failure) {
        if (activity == null || params == null) {
            failure.onConsentInfoUpdateFailure(new e_2(1, "no activity or request parameters"));
            return;
        }
        status = c_3.NOT_REQUIRED;
        success.onConsentInfoUpdateSuccess();
    }
}
