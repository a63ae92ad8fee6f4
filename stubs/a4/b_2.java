/*
 * Stand-in for the TikTok open SDK's login, which no registry serves, under the names the SDK calls
 * it by. No TikTok app is on this machine: the request is answered at once by sending the calling
 * Activity the redirect URI, carrying a fresh auth code, or an error when the request lacks a client
 * key, a scope or a code verifier. The game forwards that Intent to JallaRenSDK.onNewIntent.
 */
package a4;

/** An auth request: client key, scope, redirect URI and PKCE code verifier. */
public class b_2 {
    final String clientKey;
    final String scope;
    final String redirectUri;
    final String codeVerifier;

    public b_2(String clientKey, String scope, String redirectUri, String codeVerifier, boolean autoAuthDisabled,
               String language, String state) {
        this.clientKey = clientKey;
        this.scope = scope;
        this.redirectUri = redirectUri;
        this.codeVerifier = codeVerifier;
    }
}
