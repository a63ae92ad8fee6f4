/*
 * Stand-in for Google's User Messaging Platform (consent), which no registry serves, under the
 * names the SDK calls it by. This machine has no consent form to show: an update of the consent
 * information completes with consent not required, and a form that is asked for is dismissed at once.
 */
package z2;

/** Why a consent step failed: a code and a message. */
public class e_2 {
    private final int code;
    private final String message;

    public e_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
