/*
 * Runs the fb login and share flows on one shared instance. initFb must come first: it stores the
 * Activity and creates the callbackManager that onActivityResult forwards to. startFbLogin returns
 * at once if no Activity is stored. After a successful login, the token goes to verifyFbToken,
 * which signs it, sends it to the server and keeps the returned username, password and code. It
 * then exchanges these for a session through doFbAccountLoginAction. Failures reach the caller as
 * -2 for a login cancel or error, -3 for a rejected, unanswered or unreadable verification, and -4 when the
 * final exchange fails.
 */
package com.jallaren.controller;

import com.gartavia.ctrls.JuHeAdjustCtrl;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.internal.FacebookDialogBase;

import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.interfaces.JallaRenPhotoListener;
import com.jallaren.interfaces.JallaRenShareCallBack;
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

import java.util.Arrays;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.share.model.ShareLinkContent;

import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;

public class JallaRenFbCtrl {
    private Activity activity;
    /**
     * Account data from the last successful verification response; doFbAccountLoginAction is
     * called with these fields.
     */
    private String uname, pwd, code;
    /**
     * Shared by login and share: initFb and fbShare each replace it, and onActivityResult forwards
     * only to whichever was created last.
     */
    private CallbackManager callbackManager;
    /**
     * Receives the final login outcome. startFbLogin sets it before starting the login, because
     * the success path of verifyFbToken reports through this field, not through its callBack
     * parameter.
     */
    private JallaRenCommonCallBack loginCallBack;

    public static JallaRenFbCtrl fbCtrl;

    private void doFbAccountLoginAction(String username, String passwd, String code) {
        // Any successful exchange is reported as onSuccess(null), and any failure as -4 with the
        // server's message, dropping the original subCode.
        JallaRenLoginController.instance().getTokenByCode(activity, username, passwd, code, new JallaRenCommonCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                loginCallBack.onSuccess(null);
            }

            @Override
            public void onFailed(String subCode, String msg, String errMsg) {
                loginCallBack.onFailed("-4", msg, "-4");
            }
        });
    }

    public static JallaRenFbCtrl instance() {
        if (null == fbCtrl) {
            fbCtrl = new JallaRenFbCtrl();
        }
        return fbCtrl;
    }

    //验证fb token
    private void verifyFbToken(String fbtoken, final JallaRenCommonCallBack callBack) {
        // The signature input is the app secret followed by each name joined to its value, with no
        // separators, in the order access_token, app_id, bundleId, channel, deviceid. A secret s
        // and token t make the string start with saccess_tokent. Changing this order or any name
        // changes the upper-case MD5 result.
        String realMd5 = JallaRenAppInfo.getAppSecret(activity) + "access_token" + fbtoken +
                "app_id" + JallaRenAppInfo.getAppId(activity) +
                "bundleId" + JallaRenAppInfo.getBundleId(activity) +
                "channel" + JallaRenAppInfo.getAppChannel(activity) +
                "deviceid" + JallaRenDeviceInfo.getDeviceID(activity);
        String md51 = JallaRenMD5.upperCaseMd5(realMd5);
        JallaRenHttpsApi.getInstance().jallarenVerifyFbLoginToken(activity,
                JallaRenAppInfo.getAppId(activity),
                fbtoken,
                JallaRenDeviceInfo.getDeviceID(activity),
                JallaRenAppInfo.getBundleId(activity),
                md51,
                new JallaRenHttpsResult() {
                    @Override
                    public void result(String result) {
                        if (null == result) {
                            callBack.onFailed("-3", JallaRenRes.getString(activity, "jallaren_error_net"), "-3");
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A false status means the server refused the token, and its message
                            // is passed on with code -3.
                            if (jsonObject.optBoolean("status")) {
                                String username = jsonObject.optJSONObject("data").optString("username");
                                String password = jsonObject.optJSONObject("data").optString("password");
                                uname = username;
                                pwd = password;
                                code = jsonObject.optJSONObject("data").optString("code");
                                // For a first-time account, the shared status records a
                                // registration of type facebook. A register event is pushed
                                // through JuHeAdjustCtrl only when juhe_config.xml holds a
                                // token for it.
                                if (jsonObject.optJSONObject("data").optBoolean("isNew")) {
                                    JallaRenStatus.instance().isRegister = true;
                                    JallaRenStatus.instance().sdkUserRegType = "facebook";

                                    //adjust上报注册成功事件
                                    String event_token = JallaRenXmlTools.readXmlMsg(activity, "juhe_config.xml", "Adjust_EventToken_Register_Facebook");
                                    if (!JallaRenUtils.checkEmpty(event_token)) {
                                        //adjust注册成功事件上报
                                        JuHeAdjustCtrl.instance().pushAdjustEvent(activity, event_token);
                                    }
                                } else {
                                    JallaRenStatus.instance().isRegister = false;
                                }
                                //保存图像
                                if (password.length() != 32) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            JallaRenPhotoCtrl.instance().startProcess(activity, new JallaRenPhotoListener() {
                                                @Override
                                                public void agreeSavePhoto() {
                                                    // Agreeing also shows a toast that names the fb bind
                                                    // label and the username.
                                                    JallaRenPicTool.createPic(activity, JallaRenRes.getString(activity, "jallaren_fb_bind"), username, password, true);
                                                    JallaRenToast.showMsg(activity, String.format(JallaRenRes.getString(activity, "jallaren_third_bind"), JallaRenRes.getString(activity, "jallaren_fb_bind"), username));
                                                    doFbAccountLoginAction(uname, pwd, code);
                                                }

                                                @Override
                                                public void refuseSavePhoto() {
                                                    JallaRenPicTool.createPic(activity, JallaRenRes.getString(activity, "jallaren_fb_bind"), username, password, false);
                                                    doFbAccountLoginAction(uname, pwd, code);
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    doFbAccountLoginAction(uname, pwd, code);
                                }

                            } else {
                                callBack.onFailed("-3", jsonObject.optString("message"), "-3");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callBack.onFailed("-3", "fb verify json error", "fb verify json error");
                        }

                    }
                }
        );
    }

    /**
     * Shares a link using the Activity passed in, not the stored one. A fresh callbackManager
     * replaces the stored one, so onActivityResult now forwards to the manager the share handler
     * is registered on. Success reports onSuccess(null), a cancel reports -1001, and an error
     * reports -1000 with the error text. The dialog is shown only when ShareDialog.canShow(ShareLinkContent.class) returns
     * true; otherwise no callback fires.
     */
    public void fbShare(final Activity activity, String url, final JallaRenShareCallBack callBack) {
        callbackManager = CallbackManager.Factory.create();
        FacebookDialogBase<ShareContent<?, ?>, Sharer.Result> shareDialog = new ShareDialog(activity);
        shareDialog.setRequestCode(42); // 这里指定request code
        // 注册callback 来回调结果
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("kxd", "fb share onSuccess");
                callBack.onSuccess(null);
            }

            @Override
            public void onCancel() {
                Log.d("kxd", "fb share onCancel");
                callBack.onFailed("-1001", "cancel", "cancel");
            }

            @Override
            public void onError(@NotNull FacebookException error) {
                Log.d("kxd", "fb share onError");
                callBack.onFailed("-1000", error.toString(), "");
            }
        });
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(linkContent);
        }
    }

    public void initFb(Activity ac) {
        activity = ac;
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * This is the only place results reach callbackManager, so the host Activity must forward its
     * results here for the login and share handlers to run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("kxd", "fb ctrl onRequestPermissionsResult");
    }


    public void startFbLogin(final JallaRenCommonCallBack commonCallBack) {
        if (activity == null) {
            return;
        }
        loginCallBack = commonCallBack;
        // The handler is registered on callbackManager before the login is started on the
        // following lines, so the result already has a receiver.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {

                Log.d("kxd", "fb login success, userid = " + loginResult.getAccessToken().getUserId());

                // loginResult.getAccessToken().getToken() is passed on as the fb token to verify.
                verifyFbToken(loginResult.getAccessToken().getToken(), commonCallBack);
            }

            @Override
            public void onCancel() {
                Log.d("kxd", "fb login onCancel");
                commonCallBack.onFailed("-2", "fb login cancel", "-2");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("kxd", "fb login onError---" + error.getMessage() + "---" + error.getLocalizedMessage() + "---" + error.toString());
                // On error, LoginManager.getInstance().logOut() is called before the failure is reported with -2.
                if (LoginManager.getInstance() != null) {
                    Log.d("kxd", "fb login onError 2");
                    LoginManager.getInstance().logOut();
                }
                commonCallBack.onFailed("-2", "fb login error", "-2");
            }

        });
        // Requests the single permission name email, then calls t("rerequest") on the same object.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email"));
        LoginManager.getInstance().setAuthType("rerequest");

    }

    /**
     * Follows the same steps as startFbLogin, but on success the raw token string goes straight to
     * strCallBack with no server verification, and loginCallBack is left unchanged.
     */
    public void startFbLoginInUserCenter(final JallaRenStrCallBack strCallBack) {
        if (activity == null) {
            return;
        }
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {

                Log.d("kxd", "fb login success, userid = " + loginResult.getAccessToken().getUserId());
                strCallBack.onSuccess(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
                Log.d("kxd", "fb login onCancel");
                strCallBack.onFailed("-2", "fb login cancel", "-2");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("kxd", "fb login onError---" + error.getMessage() + "---" + error.getLocalizedMessage() + "---" + error.toString());
                if (LoginManager.getInstance() != null) {
                    Log.d("kxd", "fb login onError 2");
                    LoginManager.getInstance().logOut();
                }
                strCallBack.onFailed("-2", "fb login error", "-2");
            }

        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email"));
        LoginManager.getInstance().setAuthType("rerequest");

    }


}
