/*
 * Runs Google sign-in through Android Credential Manager, falls back to the older GoogleSignIn
 * activity when that fails, and then trades the ID token with the backend for SDK account
 * credentials. initGoogleLogin must run first, because it stores the activity and builds the
 * sign-in client, the credential request, the cancellation signal and the credential manager. Both
 * start methods clear stored credential state before they ask for a credential. The in-game path
 * sends the token to verifyGoogleToken, which signs and posts it, handles new-user bookkeeping,
 * may prompt to save account details, and then logs in. The user-center path only returns the ID
 * token, and the host must pass activity results to onActivityResult.
 */
package com.jallaren.controller;

import com.gartavia.ctrls.JuHeAdjustCtrl;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;

import androidx.credentials.exceptions.GetCredentialException;

import android.app.Activity;
import android.content.Intent;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.Task;
import com.jallaren.interfaces.JallaRenCallBack;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.interfaces.JallaRenPhotoListener;
import com.jallaren.interfaces.JallaRenStrCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenDeviceInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenMD5;
import com.jallaren.tools.JallaRenPicTool;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenToast;
import com.jallaren.tools.JallaRenUtils;
import com.jallaren.tools.JallaRenXmlTools;

import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class JallaRenGoogleLoginCtrl {
    /**
     * Set by initGoogleLogin and replaced by startGoogleLogin; network calls, resource lookups, UI
     * posts and activity launches all use it.
     */
    private Activity activity;
    /**
     * The legacy sign-in client, used only by the fallback path in startGoogleSignIn.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private CredentialManager credentialManager;
    /**
     * Built once in initGoogleLogin around a single Google ID option and reused for every
     * credential request.
     */
    private GetCredentialRequest request;
    /**
     * Shared by all credential requests; its cancel listener only writes a log line.
     */
    private CancellationSignal cancellationSignal;

    /**
     * Filled from the verify response and read later by the save-details prompt callbacks, so a
     * second verify that finishes before the user answers replaces these values.
     */
    private String username;
    private String password;
    private String code;


    public static JallaRenGoogleLoginCtrl googleCtrl = null;
    /**
     * 注销google登录
     *
     * @param callBack 注销回调
     */
    private void googleLogout(JallaRenCallBack callBack) {
        ClearCredentialStateRequest clearRequest = new ClearCredentialStateRequest();
        CancellationSignal signal = new CancellationSignal();
        signal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                Log.d("kxd", "googleLogout cancellationSignal onCancel");
            }
        });
        // Precondition: initGoogleLogin has already created credentialManager; otherwise nothing
        // is cleared, callBack is never invoked, and the sign-in that waits on it never starts.
        if (credentialManager != null) {
            credentialManager.clearCredentialStateAsync(
                    clearRequest,
                    signal,
                    Executors.newSingleThreadExecutor(),
                    new CredentialManagerCallback<Void, androidx.credentials.exceptions.ClearCredentialException>() {
                        @Override
                        public void onResult(Void result) {
                            Log.d("kxd", "google注销登录成功");
                            // Success and error both call finish, and both callers go on to
                            // request a credential without checking the string.
                            callBack.finish("success");
                        }

                        @Override
                        public void onError(@NonNull androidx.credentials.exceptions.ClearCredentialException e) {
                            Log.d("kxd", "google注销出错");
                            callBack.finish("error");
                        }
                    }
            );
        }
    }

    private void doGoogleAccountLoginAction(String username, String password, String code) {
        // Exchanges username, password and code for a session; success reports null to the stored
        // googleCallBack, and any failure is reported as code -4 with the controller's message.
        JallaRenLoginController.instance().getTokenByCode(activity, username, password, code, new JallaRenCommonCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                googleCallBack.onSuccess(null);
            }

            @Override
            public void onFailed(String error, String msg, String callBackKey) {
                googleCallBack.onFailed("-4", msg, "-4");
            }
        });

    }
    /**
     * Failures go to callBack, but success reaches googleCallBack through
     * doGoogleAccountLoginAction, so googleCallBack must already be set by startGoogleLogin.
     */
    public void verifyGoogleToken(String googleId, String idToken, JallaRenCommonCallBack callBack) {
        // The signature input is the app secret followed by key/value pairs in the order app_id,
        // bundleId, channel, deviceid, id_token; changing the order or any value changes the
        // uppercase MD5 digest.
        String md5Str = JallaRenMD5.upperCaseMd5(JallaRenAppInfo.getAppSecret(activity) +
                "app_id" + JallaRenAppInfo.getAppId(activity) +
                "bundleId" + JallaRenAppInfo.getBundleId(activity) +
                "channel" + JallaRenAppInfo.getAppChannel(activity) +
                "deviceid" + JallaRenDeviceInfo.getDeviceID(activity) +
                "id_token" + idToken
        );
        JallaRenHttpsApi.getInstance().jallarenVerifyGoogleLoginToken(activity, JallaRenAppInfo.getAppId(activity),
                idToken, JallaRenDeviceInfo.getDeviceID(activity), JallaRenAppInfo.getBundleId(activity),
                md5Str, new JallaRenHttpsResult() {
                    @Override
                    public void result(String responseBody) {
                        // 没有响应
                        if (responseBody == null) {
                            // A null body is treated as a network error and reported as code -3
                            // with the localized network error text.
                            callBack.onFailed("-3", JallaRenRes.getString(activity, "jallaren_error_net"), "-3");
                            return;
                        }
                        try {
                            JSONObject loginVerifyJson = new JSONObject(responseBody);
                            if (loginVerifyJson.optBoolean("status")) {
                                // The fields are stored on the instance so that the UI-thread
                                // prompt callbacks below can read them after this method returns.
                                username = loginVerifyJson.optJSONObject("data").optString("username");
                                password = loginVerifyJson.optJSONObject("data").optString("password");
                                code = loginVerifyJson.optJSONObject("data").optString("code");

                                // 获取谷歌新用户
                                boolean isNewUser = loginVerifyJson.optJSONObject("data").optBoolean("isNew");
                                // isNew sets the registration state. When true, it marks the user
                                // as registered with type google and sends a registration event if
                                // the config file holds an event token for it. When false, it
                                // clears isRegister.
                                if (isNewUser) {
                                    JallaRenStatus.instance().isRegister = true;
                                    JallaRenStatus.instance().sdkUserRegType = "google";
                                    // Adjust google事件上传
                                    String adjustEventToken = JallaRenXmlTools.readXmlMsg(activity, "juhe_config.xml", "Adjust_EventToken_Register_Google");
                                    // checkEmpty keeps a missing config entry from triggering an
                                    // event with no token.
                                    if (!JallaRenUtils.checkEmpty(adjustEventToken)) {
                                        JuHeAdjustCtrl.instance().pushAdjustEvent(activity, adjustEventToken);
                                    }
                                } else {
                                    JallaRenStatus.instance().isRegister = false;
                                }

                                // Only a password whose length is not 32 goes through the
                                // save-details prompt; a 32-character password goes straight to
                                // login.
                                if (password.length() != 32) {
                                    // The prompt shows UI, so it is posted to the UI thread
                                    // instead of running on the HTTP result callback.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            JallaRenPhotoCtrl.instance().startProcess(activity, new JallaRenPhotoListener() {
                                                @Override
                                                public void agreeSavePhoto() {
                                                    // Agreeing creates the picture with the flag set to
                                                    // true and shows a toast naming the bind type and
                                                    // username; refusing passes false and shows no
                                                    // toast. Both paths then log in with the stored
                                                    // fields.
                                                    JallaRenPicTool.createPic(activity, JallaRenRes.getString(activity, "jallaren_google_bind"),
                                                            username, password, true);
                                                    JallaRenToast.showMsg(activity,
                                                            String.format(JallaRenRes.getString(activity, "jallaren_third_bind"),
                                                                    JallaRenRes.getString(activity, "jallaren_google_bind"),
                                                                    username
                                                            )
                                                    );
                                                    doGoogleAccountLoginAction(username, password, code);
                                                }

                                                @Override
                                                public void refuseSavePhoto() {
                                                    JallaRenPicTool.createPic(activity, JallaRenRes.getString(activity, "jallaren_google_bind"),
                                                            username, password, false);
                                                    doGoogleAccountLoginAction(username, password, code);
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    doGoogleAccountLoginAction(username, password, code);
                                }

                            } else {
                                // google token认证失败
                                callBack.onFailed("-3", loginVerifyJson.optString("message"), "-3");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // 分发调用失败回调
                            callBack.onFailed("-3", "google verify json error", "google verify json error");
                        }
                    }
                });
    }
    /**
     * Set by startGoogleLogin. Every in-game path ends here, whether it comes from Credential
     * Manager, the fallback activity or token verification.
     */
    private JallaRenCommonCallBack googleCallBack;
    public void startGoogleLogin(Activity activity, JallaRenCommonCallBack callBack,
                                 boolean isToken, String googleId, String googleToken) {
        googleCallBack = callBack;
        this.activity = activity;
        // isToken skips all sign-in UI: the caller already holds a Google ID token, which goes
        // straight to verification.
        if (isToken) {
            verifyGoogleToken(googleId, googleToken, callBack);
        } else {
            googleLogout(new JallaRenCallBack() {
                @Override
                public void finish(String str) {
                    // Requested only after the logout attempt finishes, whatever its outcome,
                    // using the shared request and cancellation signal.
                    credentialManager.getCredentialAsync(
                            activity,
                            request,
                            cancellationSignal,
                            Executors.newSingleThreadExecutor(),
                            new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {

                                @Override
                                public void onResult(GetCredentialResponse result) {
                                    Log.d("kxd", "登录成功回调");
                                    handlecCedentialManagerSignIn(result);
                                }
                                @Override
                                public void onError(@NonNull GetCredentialException e) {
                                    Log.d("kxd", "登录失败回调, " + e.toString());
                                    // Any Credential Manager error, including the user cancelling,
                                    // falls back to the legacy sign-in in in-game mode.
                                    startGoogleSignIn(false);
                                }
                            }
                    );
                }
            });
        }
    }
    /**
     * Set by startGoogleLoginInUserCenter; it receives only the raw ID token, with no backend
     * verification.
     */
    private JallaRenStrCallBack strCallBack;
    public void startGoogleLoginInUserCenter(JallaRenStrCallBack callBack) {
        // Returns without calling callBack when no activity has been stored yet, meaning neither
        // initGoogleLogin nor startGoogleLogin has run.
        if (activity == null) {
            return;
        }
        strCallBack = callBack;
        googleLogout(new JallaRenCallBack() {
            @Override
            public void finish(String str) {
                credentialManager.getCredentialAsync(
                        activity,
                        request,
                        cancellationSignal,
                        Executors.newSingleThreadExecutor(),
                        new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {

                            @Override
                            public void onResult(GetCredentialResponse result) {
                                Log.d("kxd", "UserCenter登录成功回调");
                                Credential credential = result.getCredential();
                                // Only a Google ID token credential produces a result. Passkey and
                                // password credentials, and other custom types, are only logged,
                                // so callBack is not called for them.
                                if (credential instanceof PublicKeyCredential) {
                                    PublicKeyCredential c = (PublicKeyCredential) credential;
                                    String responseJson = c.getAuthenticationResponseJson();
                                    Log.d("kxd", "UserCenter Share responseJson such as a GetCredentialResponse on your server to validate and authenticate");
                                } else if (credential instanceof PasswordCredential) {
                                    PasswordCredential c = (PasswordCredential)credential;
                                    String username = c.getId();
                                    Log.d("kxd", "UserCenter Send ID and password to your server to validate and authenticate, " +
                                            username);
                                } else if (credential instanceof CustomCredential) {
                                    if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(credential.getType())) {
                                        Log.d("kxd", "UserCenter GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL");
                                        CustomCredential c = (CustomCredential)credential;
                                        com.google.android.libraries.identity.googleid.GoogleIdTokenCredential googleIdTokenCedential = com.google.android.libraries.identity.googleid.GoogleIdTokenCredential.createFrom(c.getData());
                                        String googleTokenId = googleIdTokenCedential.getIdToken();
                                        String id = googleIdTokenCedential.getId();
                                        String type = googleIdTokenCedential.getType();
                                        String display = googleIdTokenCedential.getDisplayName();
                                        String phoneNumber = googleIdTokenCedential.getPhoneNumber();
                                        Log.d("kxd", "googleId = " + id);
                                        Log.d("kxd", "type = " + type);
                                        Log.d("kxd", "displayName = " + display);
                                        Log.d("kxd", "phoneNumber = " + phoneNumber);
                                        // The ID token is handed back unchanged; checking it is
                                        // left to the caller.
                                        callBack.onSuccess(googleTokenId);
                                    } else {
                                        Log.d("kxd", "Unexpected type of credential 1");
                                    }
                                } else {
                                    Log.d("kxd", "Unexpected type of credential 2");
                                }
                            }
                            @Override
                            public void onError(@NonNull GetCredentialException e) {
                                Log.d("kxd", "UserCenter 登录失败回调, " + e.toString());
                                // Falls back to the legacy flow in user-center mode. Its result
                                // comes either at once through strCallBack or later through
                                // onActivityResult with request code 52.
                                startGoogleSignIn(true);
                            }
                        }
                );
            }
        });
    }
    private void startGoogleSignIn(boolean isUserCenter) {
        // signOut returns a Task that is not awaited before the account lookup below.
        mGoogleSignInClient.signOut();
        GoogleSignInAccount googleAccount = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(activity);
        // With no cached account, the sign-in activity starts with request code 52 for the user
        // center and 51 otherwise. With a cached account, its ID token is used at once and no UI
        // is shown.
        if (googleAccount == null) {
            Log.d("kxd", "account == null");
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            if (isUserCenter) {
                activity.startActivityForResult(signInIntent, 52);
            } else {
                activity.startActivityForResult(signInIntent, 51);
            }
        } else {
            Log.d("kxd", "account != null, id = " + googleAccount.getId());
            if (isUserCenter) {
                // Uses the strCallBack stored by the user-center start; the in-game branch below
                // uses googleCallBack instead.
                strCallBack.onSuccess(googleAccount.getIdToken());
            } else {
                verifyGoogleToken(googleAccount.getId(), googleAccount.getIdToken(), googleCallBack);
            }
        }
    }

    /**
     * Must run before either start method, because it creates the client, request, signal and
     * credential manager they use.
     */
    public void initGoogleLogin(Activity activity) {
        this.activity = activity;
        // google登录
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(JallaRenRes.getString(this.activity, "server_client_id"))
                .requestEmail()
                .requestProfile()
                .build();

        mGoogleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(activity, gso);
        Log.d("kxd", "server_client_id = " + JallaRenRes.getString(this.activity, "server_client_id"));
        // The nonce is the lowercase MD5 of the device ID, so every request from the same device
        // carries the same nonce.
        String nonce = JallaRenMD5.lowerCaseMd5(JallaRenDeviceInfo.getDeviceID(activity));
        com.google.android.libraries.identity.googleid.GetGoogleIdOption googleIdOption = new com.google.android.libraries.identity.googleid.GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId(JallaRenRes.getString(this.activity, "server_client_id"))
                .setAutoSelectEnabled(true)
                .setNonce(nonce)
                .build();

        // The request carries only the Google ID option, so password and passkey credentials only
        // appear if Credential Manager returns them anyway.
        request = new GetCredentialRequest.Builder().addCredentialOption(googleIdOption).build();

        cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                Log.d("kxd", "cancellationSignal onCancel");
            }
        });

        credentialManager = CredentialManager.create(this.activity);
    }

    /**
     * The host activity must forward its results here; request codes other than 51 and 52 are
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 51) {
            Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        } else if (requestCode == 52) {
            Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google Sign In was successful
                GoogleSignInAccount account = task.getResult(com.google.android.gms.common.api.ApiException.class);
                String googleId = account.getId();
                String idToken = account.getIdToken();
                Log.d("kxd", "handleSignInResult, id = " + googleId);
                strCallBack.onSuccess(idToken);
            } catch (com.google.android.gms.common.api.ApiException e) {
                // Google Sign In failed
                Log.w("kxd", "signInResult:failed code=" + e.getStatusCode() + ", message = " + e.getMessage());
                strCallBack.onFailed("-2", "code:" + e.getStatusCode(), "" + e.getStatusCode());
            }
        }
    }
    /**
     * 传统登录 Google 结果处理
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // The same extraction as the user-center branch, but the token goes to verification,
            // and a failure is reported as -2 with the localized login-failed text and the status
            // code as the key.
            GoogleSignInAccount account = completedTask.getResult(com.google.android.gms.common.api.ApiException.class);

            String googleId = account.getId();

            String idToken = account.getIdToken();
            Log.d("kxd", "handleSignInResult, id = " + googleId);
            verifyGoogleToken(googleId, idToken, googleCallBack);
        } catch (com.google.android.gms.common.api.ApiException e) {
            Log.w("kxd", "signInResult:failed code=" + e.getStatusCode() + ", message = " + e.getMessage());
            googleCallBack.onFailed("-2", JallaRenRes.getString(activity, "jallaren_loginfailed_toast"), "" + e.getStatusCode());
        }
    }

    /**
     * Only a Google ID token credential goes on to verification. A different custom type, or an
     * unrecognized credential class, fails with -2. Passkey and password credentials are only
     * logged, and no callback is made for them.
     */
    private void handlecCedentialManagerSignIn(GetCredentialResponse result) {
        Credential credential = result.getCredential();
        if (credential instanceof PublicKeyCredential) {
            PublicKeyCredential c = (PublicKeyCredential) credential;
            String responseJson = c.getAuthenticationResponseJson();
            Log.d("kxd", "Share responseJson such as a GetCredentialResponse on your server to validate and authenticate");
        } else if (credential instanceof PasswordCredential) {
            PasswordCredential c = (PasswordCredential)credential;
            String username = c.getId();
            Log.d("kxd", "Send ID and password to your server to validate and authenticate, " +
                    username);
        } else if (credential instanceof CustomCredential) {
            if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(credential.getType())) {
                Log.d("kxd", "GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL");
                CustomCredential c = (CustomCredential)credential;
                com.google.android.libraries.identity.googleid.GoogleIdTokenCredential googleIdTokenCedential = com.google.android.libraries.identity.googleid.GoogleIdTokenCredential.createFrom(c.getData());
                String googleTokenId = googleIdTokenCedential.getIdToken();
                String id = googleIdTokenCedential.getId();
                String type = googleIdTokenCedential.getType();
                String display = googleIdTokenCedential.getDisplayName();
                String phoneNumber = googleIdTokenCedential.getPhoneNumber();
                Log.d("kxd", "googleId = " + id);
                Log.d("kxd", "type = " + type);
                Log.d("kxd", "displayName = " + display);
                Log.d("kxd", "phoneNumber = " + phoneNumber);
                verifyGoogleToken(id, googleTokenId, googleCallBack);
            } else {
                Log.d("kxd", "Unexpected type of credential 1");
                googleCallBack.onFailed("-2", "Unexpected type of credential 1", "");
            }
        } else {
            Log.d("kxd", "Unexpected type of credential 2");
            googleCallBack.onFailed("-2", "Unexpected type of credential 2", "");
        }

    }

    /**
     * Only writes a log line; no permission result is acted on.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("kxd", "google ctrl onRequestPermissionsResult");
    }

    /**
     * Lazily creates the shared instance. The state set by initGoogleLogin lives on it, so callers
     * must always go through this method.
     */
    public static JallaRenGoogleLoginCtrl instance() {
        if (googleCtrl == null) {
            googleCtrl = new JallaRenGoogleLoginCtrl();
        }
        return googleCtrl;
    }
}
