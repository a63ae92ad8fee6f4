/*
 * Stand-in for Google's User Messaging Platform (consent), which no registry serves, under the
 * names the SDK calls it by. This machine has no consent form to show: an update of the consent
 * information completes with consent not required, and a form that is asked for is dismissed at once.
 */
package z2;

import android.content.Context;

/** Debug settings of a consent request: the test devices named. */
public class a_2 {
    public final java.util.List<String> testDeviceHashedIds;

    a_2(java.util.List<String> ids) {
        testDeviceHashedIds = ids;
    }

    public static class a_3 {
        private final java.util.List<String> ids = new java.util.ArrayList<>();

        public a_3(Context context) {
        }

        public a_3 a(String hashedId) {
            ids.add(hashedId);
            return this;
        }

        public a_2 b() {
            return new a_2(ids);
        }
    }
}
