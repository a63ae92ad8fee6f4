/*
 * Runs TikTok authorization for one of three purposes, chosen by Auth_Type. Each start method
 * stores its callback, sets Auth_Type and a distinct redirectUri, then calls createTiktokApi,
 * which builds a new request with a fresh code verifier. The host must forward the result to
 * onNewIntent, which dispatches on Auth_Type. For login it calls startLogin, which verifies the
 * code with the server, may show the photo-choice dialog, then exchanges the returned code through
 * JallaRenLoginController. For the user center it hands the raw code to the callback. For game
 * binding it calls startBind, which updates JallaRenStatus.isBindTiktok. These shared fields carry
 * state from start to result, so a second start before the result arrives overwrites the first.
 */
package com.jallaren.controller;

import a4.a_2;
import a4.b_2;
import a4.c_2;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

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

import org.json.JSONException;
import org.json.JSONObject;

public class JallaRenTiktokApi {
    /**
     * Stays null until the first createTiktokApi call; onNewIntent ignores intents until then.
     */
    private a_2 authApi;

    private b_2 authRequest;
    private String token;
    /**
     * Regenerated on each createTiktokApi call; the same value must reach the server or callback
     * in onNewIntent, so nothing may reset it in between.
     */
    private String codeVerifier;
    /**
     * Bundle ID plus a path chosen by the start method; onNewIntent uses it to parse the reply,
     * and it is sent on to the server.
     */
    private String redirectUri;
    private JallaRenStrCallBack tiktokCb;
    public  static JallaRenTiktokApi tiktokCtrl;

    /**
     * username, password and code are filled from the server reply in startLogin and read later
     * inside the photo listener, after the dialog closes.
     */
    String username;
    String password;
    String code;
    JallaRenCommonCallBack loginCb;

    /**
     * 0 ===> 登录绑定
     * 1 ===> 个人中心绑定
     * 2 ===> 游戏内绑定
     */
    private int Auth_Type;

    public JallaRenTiktokApi(){
        // Defaults to login until a start method sets another type.
        Auth_Type = 0;
    }

    public static JallaRenTiktokApi instance(){
        if(tiktokCtrl==null){
            tiktokCtrl = new JallaRenTiktokApi();
        }

        return tiktokCtrl;
    }

    private void createTiktokApi(Activity currentActivity){
        authApi = new a_2(currentActivity);
        // Each call makes a new verifier that belongs to this request only.
        codeVerifier = b4.a_2.a_5.b();
        Log.d("kxd", "tiktok_client_key = " + JallaRenRes.getString(currentActivity, "tiktok_client_key"));
        Log.d("kxd", "codeVerifier = " + codeVerifier);
        Log.d("kxd", "redirectUri = " + redirectUri);
        // Reads redirectUri, so the calling start method must set it first.
        authRequest = new b_2(
                JallaRenRes.getString(currentActivity, "tiktok_client_key"),
                "user.info.basic",
                redirectUri,
                codeVerifier,
                false,
                "",
                "");
        authApi.a(authRequest, a_2.a_3.TikTokApp);
    }

    private void startLogin(String authCode) {
        Activity currentActivity = JallaRenStatus.instance().currentActivity;

        StringBuilder sb = new StringBuilder();
        // Builds the signature input: the app secret, then each key followed directly by its
        // value, with no separators, in the order shown (app_id, bundleId, channel, code,
        // code_verifier, deviceid, redirect_uri). For example, app_id "12" gives
        // "…app_id12bundleId…". Any change to the order or values changes the hash.
        sb.append(JallaRenAppInfo.getAppSecret(currentActivity))
                .append("app_id").append(JallaRenAppInfo.getAppId(currentActivity))
                .append("bundleId").append(JallaRenAppInfo.getBundleId(currentActivity))
                .append("channel").append(JallaRenAppInfo.getAppChannel(currentActivity))
                .append("code").append(authCode)
                .append("code_verifier").append(codeVerifier)
                .append("deviceid").append(JallaRenDeviceInfo.getDeviceID(currentActivity))
                .append("redirect_uri").append(redirectUri);
        String md5_string = JallaRenMD5.upperCaseMd5(sb.toString());

        JallaRenHttpsApi.getInstance().jallarenVerifyTiktokLoginToken(currentActivity, authCode, codeVerifier, redirectUri, md5_string, new JallaRenHttpsResult() {
            @Override
            public void result(String result) {
                // A null result counts as a network failure and is reported with code -3.
                if (result == null) {
                    loginCb.onFailed("-3", JallaRenRes.getString(currentActivity, "jallaren_error_net"), "-3");
                    return;
                }

                try {
                    JSONObject tiktokLoginObj = new JSONObject(result);

                    // A missing or false "status" is reported as a failure with the server's
                    // "message".
                    if (tiktokLoginObj.optBoolean("status")) {
                        //登录成功
                        username = tiktokLoginObj.optJSONObject("data").optString("username");
                        password = tiktokLoginObj.optJSONObject("data").optString("password");
                        code = tiktokLoginObj.optJSONObject("data").optString("code");

                        //判断返回的信息
                        if (tiktokLoginObj.optJSONObject("data").optBoolean("isNew")) {
                            JallaRenStatus.instance().isRegister = true;
                            JallaRenStatus.instance().sdkUserRegType = "tiktok";
                        } else {
                            JallaRenStatus.instance().isRegister = false;
                        }

                        // A 32-character password (the length of an MD5 hex string) is treated as
                        // already hashed and skips the photo step.
                        if (password.length() != 32) { //明文密码才需要去写入图片
                            // startProcess may show a dialog, which needs the UI thread, so the
                            // call is posted there from this result callback.
                            currentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JallaRenPhotoCtrl.instance().startProcess(currentActivity, new JallaRenPhotoListener() {
                                        @Override
                                        public void agreeSavePhoto() {
                                            // The final flag is true when the user agrees and
                                            // false when they refuse; only the agree path shows
                                            // the toast.
                                            JallaRenPicTool.createPic(currentActivity, JallaRenRes.getString(currentActivity, "jallaren_tiktok_bind"), username, password, true);
                                            String tipString = JallaRenRes.getString(currentActivity, "jallaren_third_bind");
                                            // Placeholders, in order: the TikTok bind label, then
                                            // the username.
                                            String showInfo = String.format(tipString, JallaRenRes.getString(currentActivity, "jallaren_tiktok_bind"), username);
                                            JallaRenToast.showMsg(currentActivity, showInfo);

                                            // Login continues whichever choice the user makes.
                                            doTiktokAccountLoginAction(currentActivity, username, password, code);
                                        }

                                        @Override
                                        public void refuseSavePhoto() {
                                            JallaRenPicTool.createPic(currentActivity, JallaRenRes.getString(currentActivity, "jallaren_tiktok_bind"), username, password, false);

                                            doTiktokAccountLoginAction(currentActivity, username, password, code);
                                        }
                                    });
                                }
                            });
                        } else {
                            doTiktokAccountLoginAction(currentActivity, username, password, code);
                        }
                    } else {
                        //登录失败
                        loginCb.onFailed("-3", tiktokLoginObj.optString("message"), "-3");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Also reported as -3, so callers cannot tell a parse error from a network
                    // error by code alone.
                    loginCb.onFailed("-3", "tiktok verify json error", "tiktok verify json error");
                }
            }
        });
    }

    /**
     * Any failure from getTokenByCode reaches loginCb as -4 with its description. Success passes
     * null, so callers learn only the outcome.
     */
    final void doTiktokAccountLoginAction(Activity currentActivity, String uname, String psw, String code) {
        JallaRenLoginController.instance().getTokenByCode(currentActivity, uname, psw, code, new JallaRenCommonCallBack() {
            @Override
            public void onFailed(String error, String desc, String earnMsg) {
                //处理返回的信息
                loginCb.onFailed("-4", desc, "-4");
            }

            @Override
            public void onSuccess(JSONObject result) {
                loginCb.onSuccess(null);
            }
        });
    }

    private void startBind(String authCode) {
        // Uses mainActivity and the access token saved by startTiktokAuthForGame.
        JallaRenHttpsApi.getInstance().bindTikTokId(JallaRenStatus.instance().mainActivity,token, authCode, codeVerifier, redirectUri, new JallaRenHttpsResult() {
            @Override
            public void result(String data) {
                if (data == null) {
                    tiktokCb.onFailed("-2", JallaRenRes.getString(JallaRenStatus.instance().mainActivity, "jallaren_error_net"), "-2");
                    // isBindTiktok is false on every failure branch and true only when status is
                    // true. The user-center and game start methods return early when it is true.
                    JallaRenStatus.instance().isBindTiktok = false;
                } else {
                    try {
                        JSONObject object = new JSONObject(data);
                        if (object.optBoolean("status")) {
                            JallaRenStatus.instance().isBindTiktok = true;
                            tiktokCb.onSuccess("success");
                        } else {
                            tiktokCb.onFailed("-4", object.optString("message"), "-4");
                            JallaRenStatus.instance().isBindTiktok = false;
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                        tiktokCb.onFailed("-3", "json error", "-3");
                        JallaRenStatus.instance().isBindTiktok = false;
                    }
                }
            }
        });
    }


    public boolean isBindTiktok() {
        return JallaRenStatus.instance().isBindTiktok;
    }

    public void onNewIntent(Intent intent) {
        // Returns until createTiktokApi has run at least once.
        if (authApi == null) return;
        Log.d("kxd", "Auth_Type = " + Auth_Type);
        // Parsed with the redirectUri set by the most recent start method.
        c_2 authResponse = authApi.c(intent, redirectUri);
        String errorMsg;
        Log.d("kxd", "authResponse.getAuthCode() = " + authResponse.a());
        Log.d("kxd", "authResponse.getGrantedPermissions() = " + authResponse.g());
        Log.d("kxd", "authResponse.getAuthError() = " + authResponse.b());
        Log.d("kxd", "authResponse.getAuthErrorDescription() = " + authResponse.c());

        // Check if TikTok API sends an authCode
        if (!authResponse.a().isEmpty()) {
            Log.d("kxd","!authResponse.getAuthCode().isEmpty()");
            if(Auth_Type==0){
                startLogin(authResponse.a());
            }else if(Auth_Type==1){
                // The user-center type makes no server call. The callback gets a JSON string such
                // as {"code":…,"code_verifier":…,"redirect_uri":…} so the caller can finish the
                // exchange.
                try {
                    JSONObject result = new JSONObject();
                    result.put("code",authResponse.a());
                    result.put("code_verifier",codeVerifier);
                    result.put("redirect_uri",redirectUri);
                    tiktokCb.onSuccess(result.toString());
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

            }else if(Auth_Type == 2){
                startBind(authResponse.a());
            }



        } else if (authResponse.d() != 0) { //If the authCode was not sent, check if any errors
            Log.d("kxd","authResponse.getErrorMsg() = " + authResponse.e());
            if (Auth_Type == 0) {
                loginCb.onFailed("-1","AuthCode isEmpty","-1");
            } else {
                tiktokCb.onFailed("-1","AuthCode isEmpty","-1");
            }
            if (authResponse.e() != null) {
                errorMsg = authResponse.e();
            } else {
                errorMsg = authResponse.c();
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("kxd", "tiktok ctrl onRequestPermissionsResult");
    }

    /**
     * isGeleiLogin only chooses between two redirect paths; loginCb is later used by both
     * startLogin and doTiktokAccountLoginAction.
     */
    public void startTiktokAuthInLoginView(Activity currentActivity,boolean isGeleiLogin, JallaRenCommonCallBack cb) {
        loginCb = cb;
        Auth_Type = 0;
        if(isGeleiLogin){
            redirectUri = JallaRenAppInfo.getBundleId(currentActivity) + "://tiktokoauthingeleilogin";
        }else{
            redirectUri = JallaRenAppInfo.getBundleId(currentActivity) + "://tiktokoauthinlogin";
        }

        createTiktokApi(currentActivity);


    }


    public void startTiktokAuthInUserCenter(Activity currentActivity, JallaRenStrCallBack cb) {
        // If already bound, returns without calling cb.
        if (JallaRenStatus.instance().isBindTiktok) {
            Log.d("kxd", "startTiktokAuthInUserCenter ---- 已经绑定了");
            return;
        }
        Auth_Type = 1;
        redirectUri = JallaRenAppInfo.getBundleId(currentActivity) + "://tiktokoauthinusercenter";
        this.tiktokCb = cb;
        createTiktokApi(currentActivity);

    }

    public void startTiktokAuthForGame(Activity currentActivity, String accessToken,JallaRenStrCallBack cb) {
        if (JallaRenStatus.instance().isBindTiktok) {
            Log.d("kxd", "startTiktokAuthForGame ---- 已经绑定了");
            return;
        }
        Auth_Type = 2;
        redirectUri = JallaRenAppInfo.getBundleId(currentActivity) + "://tiktokoauthforgame";
        // Kept in token for startBind, which runs after the authorization result arrives.
        this.token = accessToken;
        this.tiktokCb = cb;
        createTiktokApi(currentActivity);


    }

}
