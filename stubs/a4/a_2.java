/*
 * Stand-in for the TikTok open SDK's login, which no registry serves, under the names the SDK calls
 * it by. No TikTok app is on this machine: the request is answered at once by sending the calling
 * Activity the redirect URI, carrying a fresh auth code, or an error when the request lacks a client
 * key, a scope or a code verifier. The game forwards that Intent to JallaRenSDK.onNewIntent.
 */
package a4;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.UUID;

/** The auth API: sends a request, and reads the answer back out of the Intent that returns. */
public class a_2 {
    public enum a_3 { TikTokApp, WebAuth }

    private final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    public boolean a(b_2 request, a_3 method) {
        Uri.Builder answer = Uri.parse(request.redirectUri).buildUpon();
        if (request.clientKey.isEmpty() || request.scope.isEmpty() || request.codeVerifier.isEmpty()) {
            answer.appendQueryParameter("error", "invalid_request")
                    .appendQueryParameter("error_description", "client key, scope and code verifier are required")
                    .appendQueryParameter("error_code", "10005");
        } else {
            answer.appendQueryParameter("code", UUID.randomUUID().toString().replace("-", ""))
                    .appendQueryParameter("scopes", request.scope);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, answer.build());
        intent.setClass(activity, activity.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        return true;
    }

    public c_2 c(Intent intent, String redirectUri) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || !data.toString().startsWith(redirectUri)) {
            return new c_2("", "no_response", "no answer for this redirect URI", -1, null, "");
        }
        String code = data.getQueryParameter("code");
        String errorCode = data.getQueryParameter("error_code");
        return new c_2(code == null ? "" : code, data.getQueryParameter("error"), data.getQueryParameter("error_description"),
                errorCode == null ? 0 : Integer.parseInt(errorCode), data.getQueryParameter("error_description"),
                data.getQueryParameter("scopes"));
    }
}
