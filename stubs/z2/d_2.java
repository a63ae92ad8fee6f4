/*
 * Stand-in for Google's User Messaging Platform (consent), which no registry serves, under the
 * names the SDK calls it by. This machine has no consent form to show: an update of the consent
 * information completes with consent not required, and a form that is asked for is dismissed at once.
 */
package z2;

/** Parameters of a consent information update. */
public class d_2 {
    public final z2.a_2 debugSettings;

    d_2(z2.a_2 debugSettings) {
        this.debugSettings = debugSettings;
    }

    public static class a_2 {
        private z2.a_2 debugSettings;

        public a_2 b(z2.a_2 debugSettings) {
            this.debugSettings = debugSettings;
            return this;
        }

        public d_2 a() {
            return new d_2(debugSettings);
        }
    }
}
