/*
 * Stand-in for Google's User Messaging Platform (consent), which no registry serves, under the
 * names the SDK calls it by. This machine has no consent form to show: an update of the consent
 * information completes with consent not required, and a form that is asked for is dismissed at once.
 */
package z2;

import android.app.Activity;
import android.content.Context;

/** Entry point: the app's consent information, and a form shown only where consent is required. */
public class f_2 {
    private static c_2 consentInformation;

    public static c_2 a(Context context) {
        if (consentInformation == null) {
            consentInformation = new c_2();
        }
        return consentInformation;
    }

    public static void b(Activity activity, b_2.a_2 listener) {
        listener.onConsentFormDismissed(null);
    }
}
