/*
 * Stand-in for Google's User Messaging Platform (consent), which no registry serves, under the
 * names the SDK calls it by. This machine has no consent form to show: an update of the consent
 * information completes with consent not required, and a form that is asked for is dismissed at once.
 */
package z2;

/** A consent form; its listener hears when it is dismissed. */
public class b_2 {
    public interface a_2 {
        void onConsentFormDismissed(e_2 formError);
    }
}
