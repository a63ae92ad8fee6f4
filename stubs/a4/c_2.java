/*
 * Stand-in for the TikTok open SDK's login, which no registry serves, under the names the SDK calls
 * it by. No TikTok app is on this machine: the request is answered at once by sending the calling
 * Activity the redirect URI, carrying a fresh auth code, or an error when the request lacks a client
 * key, a scope or a code verifier. The game forwards that Intent to JallaRenSDK.onNewIntent.
 */
package a4;

/** An auth answer: the code, or the error with its description, code and message; and the scopes granted. */
public class c_2 {
    private final String authCode;
    private final String authError;
    private final String errorDescription;
    private final int errorCode;
    private final String errorMsg;
    private final String grantedPermissions;

    c_2(String authCode, String authError, String errorDescription, int errorCode, String errorMsg, String grantedPermissions) {
        this.authCode = authCode;
        this.authError = authError;
        this.errorDescription = errorDescription;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.grantedPermissions = grantedPermissions;
    }

    public String a() {
        return authCode;
    }

    public String b() {
        return authError;
    }

    public String c() {
        return errorDescription;
    }

    public int d() {
        return errorCode;
    }

    public String e() {
        return errorMsg;
    }

    public String g() {
        return grantedPermissions;
    }
}
