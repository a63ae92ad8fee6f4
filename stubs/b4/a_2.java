/*
 * Stand-in for the TikTok open SDK's login, which no registry serves, under the names the SDK calls
 * it by. No TikTok app is on this machine: the request is answered at once by sending the calling
 * Activity the redirect URI, carrying a fresh auth code, or an error when the request lacks a client
 * key, a scope or a code verifier. The game forwards that Intent to JallaRenSDK.onNewIntent.
 */
package b4;

import android.util.Base64;

import java.security.SecureRandom;

/** PKCE helper: a fresh code verifier for each auth request. */
public class a_2 {
    public static class a_5 {
        public static String b() {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
    }
}
