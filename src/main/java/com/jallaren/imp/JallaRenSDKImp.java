/*
 * Keeps, as one instance, the game listener, the latest order id, the open user-center dialog and
 * the init state. Init is a chain of callbacks: fetch and check the privacy terms, then the
 * consent step, then IP info, then age tips, then the libraries. A privacy failure ends the chain;
 * each later step goes on whether it succeeds or fails. Lifecycle calls keep
 * JallaRenStatus.currentActivity pointing at the latest Activity, which login, pay and the web
 * pages open on. Activity results and permission answers are fanned out to the controllers.
 */
package com.jallaren.imp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.callback.JuHeIpInfoCb;
import com.gartavia.ctrls.JuHeAdjustCtrl;
import com.gartavia.ctrls.JuHeAgeTipsCtrl;
import com.gartavia.ctrls.JuHeGoogleUmpCtrl;
import com.gartavia.ctrls.JuHeIpCtrl;
import com.gartavia.ctrls.JuHeOrderCtrl;
import com.gartavia.ctrls.JuHePrivacyCtrl;
import com.jallaren.adapters.GridSpaceItemDecoration;
import com.jallaren.adapters.JallaRenLoginTypeAdapter;
import com.jallaren.controller.JallaRenAiHelperCtrl;
import com.jallaren.controller.JallaRenAppsFlyerCtrl;
import com.jallaren.controller.JallaRenFbCtrl;
import com.jallaren.controller.JallaRenFbEventCtrl;
import com.jallaren.controller.JallaRenFirebaseCtrl;
import com.jallaren.controller.JallaRenGoogleLoginCtrl;
import com.jallaren.controller.JallaRenGooglePayCtrl;
import com.jallaren.controller.JallaRenLoginController;
import com.jallaren.controller.JallaRenShuShuCtrl;
import com.jallaren.controller.JallaRenTiktokApi;
import com.jallaren.controller.JallaRenUserDBManager;
import com.jallaren.interfaces.JallaRenCallBack;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.interfaces.JallaRenOnItemClickListener;
import com.jallaren.interfaces.JallaRenSDKListener;
import com.jallaren.interfaces.JallaRenShareCallBack;
import com.jallaren.model.JallaRenLoginTypeItem;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenToast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * What JallaRenSDK does. Init runs privacy, UMP consent, IP info and age tips one after the other,
 * then starts the analytics and sign-in libraries; login, pay, share and events go to their
 * controllers, and the web pages (notices, user center, customer service) open in a WebView dialog.
 * Results reach the game's JallaRenSDKListener through getJallaRenSDKListener.
 */
public class JallaRenSDKImp {
    private static JallaRenSDKImp sdkImp;
    /**
     * Set by initImp; sdkListener passes every result on to it.
     */
    private JallaRenSDKListener gameListener;
    /**
     * The cpId of the latest payImp. A later purchase overwrites it before an earlier one reports
     * success.
     */
    private String payOrderId;
    /**
     * Only showUserCenterImp stores a dialog here, so hideUserCenterImp closes that page and no
     * other.
     */
    private Dialog userCenterDialog;
    /**
     * Becomes true only as the last step of initLibraries.
     */
    public boolean inited;
    /**
     * Stays null when the IP lookup fails.
     */
    public JSONObject ipInfo;

    /** Hands each result to the game; a paid order is then looked up for its revenue event. */
    private final JallaRenSDKListener sdkListener = new JallaRenSDKListener() {
        @Override
        public void onLoginSuccess(String userId, String token) {
            gameListener.onLoginSuccess(userId, token);
        }

        @Override
        public void onPaySuccess() {
            gameListener.onPaySuccess();
            // The order lookup uses the mainActivity set by initImp and the id stored by the
            // latest payImp.
            JuHeOrderCtrl.instance().getOrderInfo(JallaRenStatus.instance().mainActivity, payOrderId);
        }

        @Override
        public void onPayFailed(String code, String message, String detail) {
            gameListener.onPayFailed(code, message, detail);
        }
    };

    public static JallaRenSDKImp instance() {
        if (sdkImp == null) {
            sdkImp = new JallaRenSDKImp();
        }
        return sdkImp;
    }

    public JallaRenSDKListener getJallaRenSDKListener() {
        return sdkListener;
    }

    /**
     * Returns null for a null or malformed answer. checkJuHePrivacy receives that null as is,
     * while initAgeTips swaps it for an empty object.
     */
    private static JSONObject parse(String result) {
        try {
            return result == null ? null : new JSONObject(result);
        } catch (JSONException e) {
            return null;
        }
    }

    /** A step whose outcome does not change what comes next: init goes on either way. */
    private static JuHeCommonCb either(final Runnable next) {
        return new JuHeCommonCb() {
            @Override
            public void onJuHeSuccess(String msg) {
                next.run();
            }

            @Override
            public void onJuHeFail(String msg) {
                next.run();
            }
        };
    }

    public void initImp(final Activity activity, JallaRenSDKListener listener) {
        gameListener = listener;
        // Both are set here. The lifecycle methods later update only currentActivity, so
        // mainActivity stays the Activity that started init.
        JallaRenStatus.instance().mainActivity = activity;
        JallaRenStatus.instance().currentActivity = activity;
        JallaRenHttpsApi.getInstance().doJuHeGetPrivacy(activity, new JallaRenHttpsResult() {
            @Override
            public void result(String result) {
                JuHePrivacyCtrl.getInstance().checkJuHePrivacy(activity, parse(result), new JuHeCommonCb() {
                    @Override
                    public void onJuHeSuccess(String msg) {
                        // The consent outcome is not looked at; IP info follows either way.
                        JuHeGoogleUmpCtrl.instance().showGoogleUmpView(activity, either(() -> initIpInfo(activity)));
                    }

                    @Override
                    public void onJuHeFail(String msg) {
                        // Init stops here: no further step runs and inited stays false.
                        Log.d("kxd", "privacy failed: " + msg);
                    }
                });
            }
        });
    }

    private void initIpInfo(final Activity activity) {
        JuHeIpCtrl.getInstance().getIp(activity, new JuHeIpInfoCb() {
            @Override
            public void onJuHeSuccess(JSONObject info) {
                ipInfo = info;
                initAgeTips(activity);
            }

            @Override
            public void onJuHeFail(String msg) {
                Log.d("kxd", "ip info failed: " + msg);
                // A failed lookup still moves on to the age tips, leaving ipInfo null.
                initAgeTips(activity);
            }
        });
    }

    private void initAgeTips(final Activity activity) {
        JallaRenHttpsApi.getInstance().doJuHeGetAgeTips(activity, new JallaRenHttpsResult() {
            @Override
            public void result(String result) {
                JSONObject ageTips = parse(result);
                // A missing or unreadable age-tips answer becomes an empty object, so the control
                // never gets null.
                JuHeAgeTipsCtrl.instance().showJuHeAgeTipsIcon(activity, ageTips == null ? new JSONObject() : ageTips,
                        either(() -> initLibraries(activity)));
            }
        });
    }

    /**
     * The libraries start in this order and inited is set last, so inited being true means each of
     * these calls has returned.
     */
    private void initLibraries(Activity activity) {
        JallaRenFirebaseCtrl.instance().initFirebase(activity);
        JallaRenFbCtrl.instance().initFb(activity);
        JallaRenFbEventCtrl.instance().initFbEventSDK(activity);
        JallaRenAppsFlyerCtrl.instance().initAf(activity);
        JuHeAdjustCtrl.instance().initAdjust(activity);
        JallaRenGoogleLoginCtrl.instance().initGoogleLogin(activity);
        inited = true;
    }

    public void loginImp() {
        showLoginView(false);
    }

    public void geleiloginImp() {
        showLoginView(true);
    }

    /** The last account, if one is saved, then one button a login type: guest, Google, Facebook, TikTok. */
    private void showLoginView(final boolean isGeleiLogin) {
        final Activity ac = JallaRenStatus.instance().currentActivity;
        final Dialog dialog = new Dialog(ac);
        LinearLayout content = new LinearLayout(ac);
        content.setOrientation(LinearLayout.VERTICAL);
        // Shared by every button of the dialog. Success is only logged; failure shows the
        // jallaren_loginfailed_toast text followed by the message.
        final JallaRenCommonCallBack loginCb = new JallaRenCommonCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d("kxd", "login success: " + result);
            }

            @Override
            public void onFailed(String code, String message, String detail) {
                JallaRenToast.showMsg(ac, JallaRenRes.getString(ac, "jallaren_loginfailed_toast") + ": " + message);
            }
        };
        // The saved row with the latest login_time, or null when no account was ever saved.
        final String[] lastUser = JallaRenUserDBManager.getInstance().getLastUser();
        if (lastUser != null) {
            Button last = new Button(ac);
            last.setText(String.format(JallaRenRes.getString(ac, "jallaren_login_last"), lastUser[0]));
            last.setOnClickListener(v -> {
                dialog.dismiss();
                // Logs in again with the password saved for that account.
                JallaRenLoginController.instance().startLogin(ac, lastUser[0], lastUser[1], loginCb);
            });
            content.addView(last);
        }
        List<JallaRenLoginTypeItem> types = new ArrayList<>();
        types.add(new JallaRenLoginTypeItem(JallaRenRes.getString(ac, "jallaren_quick_login"), JallaRenRes.getDrawableId(ac, "jallaren_login_type_guest")));
        types.add(new JallaRenLoginTypeItem(JallaRenRes.getString(ac, "jallaren_google_bind"), JallaRenRes.getDrawableId(ac, "jallaren_login_type_google")));
        types.add(new JallaRenLoginTypeItem(JallaRenRes.getString(ac, "jallaren_fb_bind"), JallaRenRes.getDrawableId(ac, "jallaren_login_type_facebook")));
        types.add(new JallaRenLoginTypeItem(JallaRenRes.getString(ac, "jallaren_tiktok_bind"), JallaRenRes.getDrawableId(ac, "jallaren_login_type_tiktok")));
        JallaRenLoginTypeAdapter adapter = new JallaRenLoginTypeAdapter(ac, types);
        adapter.setOnItemClickListener(new JallaRenOnItemClickListener() {
            @Override
            public void onClicked(int position) {
                dialog.dismiss();
                // Positions match the order of the types list above. Any position other than 0, 1
                // or 2 goes to TikTok.
                if (position == 0) {
                    JallaRenLoginController.instance().startQuickLogin(ac, loginCb);
                } else if (position == 1) {
                    JallaRenGoogleLoginCtrl.instance().startGoogleLogin(ac, loginCb, false, null, null);
                } else if (position == 2) {
                    JallaRenFbCtrl.instance().startFbLogin(loginCb);
                } else {
                    JallaRenTiktokApi.instance().startTiktokAuthInLoginView(ac, isGeleiLogin, loginCb);
                }
            }
        });
        RecyclerView list = new RecyclerView(ac);
        // The span count equals the number of types, so the four types sit in one row.
        list.setLayoutManager(new GridLayoutManager(ac, types.size()));
        list.addItemDecoration(new GridSpaceItemDecoration(8, 8, ac));
        list.setAdapter(adapter);
        content.addView(list);
        dialog.setContentView(content);
        dialog.show();
    }

    /**
     * Only the session fields in JallaRenStatus are cleared. No request is made and any open
     * dialog stays.
     */
    public void logoutImp() {
        JallaRenStatus status = JallaRenStatus.instance();
        status.userid = null;
        status.username = null;
        status.accessToken = null;
        status.isBindTiktok = false;
        status.isBindThirdPlatformAccount = false;
    }

    public void payImp(String gameName, String gameServerId, String gameServerName, String cpId,
                       String gameRoleId, String extraInfo, String serverNotifyUrl,
                       String serverNotifyFlag, String goodsIndex, String currency,
                       String price, String goodsName) {
        // isRefund is cleared before the purchase starts; checkRefundImp is the one that sets it.
        payOrderId = cpId;
        JallaRenStatus.instance().isRefund = false;
        // Passes on the user id, role, goods index, price, server id, extra info and cpId. The
        // game and server names, notify URL and flag, currency and goods name are not passed.
        JallaRenGooglePayCtrl.instance().startGooglePay(JallaRenStatus.instance().currentActivity, JallaRenStatus.instance().userid,
                gameRoleId, "", goodsIndex, price, gameServerId, "", "", extraInfo, cpId, null);
    }

    public void checkRefundImp(String channelID, String productID, final JallaRenCallBack jallaRenCallBack) {
        JallaRenStatus.instance().isRefund = true;
        // The refund check reuses the purchase call, with productID as the goods index and
        // channelID where payImp puts cpId.
        JallaRenGooglePayCtrl.instance().startGooglePay(JallaRenStatus.instance().currentActivity, JallaRenStatus.instance().userid,
                "", "", productID, "", "", "", "", "", channelID, new JallaRenCallBack() {
                    @Override
                    public void finish(String result) {
                        // isRefund is reset before the caller's callback runs, so the caller
                        // already sees the purchase mode restored.
                        JallaRenStatus.instance().isRefund = false;
                        jallaRenCallBack.finish(result);
                    }
                });
    }

    public void getGoogleIapInfoImp(Activity activity, List<String> skuList, JallaRenCommonCallBack jallaRenCommonCallBack) {
        JallaRenGooglePayCtrl.instance().getGoogleIapInfo(activity, skuList, jallaRenCommonCallBack);
    }

    /** Opens a page of the user center site in a WebView dialog; the callback hears when it closes. */
    private Dialog showWebPage(Activity activity, String url, final JallaRenCallBack closeCb) {
        Dialog dialog = new Dialog(activity);
        WebView webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        dialog.setContentView(webView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The callback may be null. Any dismissal, by the player or by hideUserCenterImp,
                // reports "close".
                if (closeCb != null) {
                    closeCb.finish("close");
                }
            }
        });
        dialog.show();
        return dialog;
    }

    private Dialog showUserCenterPage(Activity activity, String page, String query, JallaRenCallBack closeCb) {
        JallaRenStatus status = JallaRenStatus.instance();
        // A null user id or token becomes an empty value. For example, base B, app id 7, user
        // "u1", no token and the notice query give
        // "B/notice?app_id=7&userid=u1&token=&game_id=g1&version=v5".
        String url = JallaRenAppInfo.getUsercenterUrl(activity) + "/" + page + "?app_id=" + JallaRenAppInfo.getAppId(activity)
                + "&userid=" + Uri.encode(status.userid == null ? "" : status.userid)
                + "&token=" + Uri.encode(status.accessToken == null ? "" : status.accessToken) + query;
        return showWebPage(activity, url, closeCb);
    }

    public void showNoticeImp(String platFromGameId) {
        showUserCenterPage(JallaRenStatus.instance().currentActivity, "notice", "&game_id=" + Uri.encode(platFromGameId), null);
    }

    public void showVFiveNoticeImp(String platFromGameId, JallaRenCallBack jallaRenCallBack) {
        // Same page as showNoticeImp, with version=v5 added and a callback that hears when the
        // page closes.
        showUserCenterPage(JallaRenStatus.instance().currentActivity, "notice", "&game_id=" + Uri.encode(platFromGameId) + "&version=v5", jallaRenCallBack);
    }

    public void showVFiveNoticeV2Imp() {
        // No game id is sent on this version of the notice page.
        showUserCenterPage(JallaRenStatus.instance().currentActivity, "notice", "&version=v5.2", null);
    }

    public void showAIHelperViewImp() {
        JallaRenAiHelperCtrl.instance().showAIHelper(JallaRenStatus.instance().currentActivity);
    }

    public void fbShareImp(Activity activity, String content, JallaRenShareCallBack jallaRenShareCallBack) {
        JallaRenFbCtrl.instance().fbShare(activity, content, jallaRenShareCallBack);
    }

    public void jumpToBindPageImp(Activity activity, String userJson) {
        showUserCenterPage(activity, "bind", "&user=" + Uri.encode(userJson), null);
    }

    public void jumpToAccountCancellationImp(Activity activity, String userJson) {
        showUserCenterPage(activity, "cancellation", "&user=" + Uri.encode(userJson), null);
    }

    public void jumpToCustomServiceImp(Activity activity, String userJson) {
        showUserCenterPage(activity, "service", "&user=" + Uri.encode(userJson), null);
    }

    public void openUserCenterImp(Activity activity, String userJson) {
        showUserCenterPage(activity, "center", "&user=" + Uri.encode(userJson), null);
    }

    public void showUserCenterImp(String userJson) {
        // The dialog is kept so that hideUserCenterImp can close it.
        userCenterDialog = showUserCenterPage(JallaRenStatus.instance().currentActivity, "center", "&user=" + Uri.encode(userJson), null);
    }

    public void hideUserCenterImp() {
        // Does nothing when no user center was opened or it was already hidden.
        if (userCenterDialog != null) {
            userCenterDialog.dismiss();
            userCenterDialog = null;
        }
    }

    public void openOfficialWebImp(Activity activity, String url) {
        // Hands the address to whatever Activity handles ACTION_VIEW, instead of the WebView
        // dialog.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void showFaceView(Activity activity, int type, JallaRenCallBack jallaRenCallBack) {
        showUserCenterPage(activity, "face", "&type=" + type, jallaRenCallBack);
    }

    public void customEvent(Activity activity, JSONObject o) {
        // Three analytics controllers get the whole object. The last one gets event_name and
        // event_values apart: "" and null when they are missing.
        JallaRenAppsFlyerCtrl.instance().afZdyEvent(activity, o);
        JallaRenFbEventCtrl.instance().fbZdyEvent(activity, o);
        JallaRenFirebaseCtrl.instance().firebaseZdyEvent(activity, o);
        JallaRenShuShuCtrl.instance().track(o.optString("event_name"), o.optJSONObject("event_values"));
    }

    private void roleEvent(String eventName, String roleid, String rolename, String rolelevel, String servername,
                           String serverid, String role_createtime, String party_name, JSONObject extraData, String... more) {
        JSONObject params = new JSONObject();
        try {
            params.put("roleid", roleid).put("rolename", rolename).put("rolelevel", rolelevel).put("servername", servername)
                    .put("serverid", serverid).put("role_createtime", role_createtime).put("party_name", party_name);
            // Reads key and value pairs, and i + 1 < length drops an odd trailing key. ("vip",
            // "2", "balance", "300") adds two keys.
            for (int i = 0; i + 1 < more.length; i += 2) {
                params.put(more[i], more[i + 1]);
            }
            // Extra data is copied last, so a key of the same name overrides a role field.
            if (extraData != null) {
                for (Iterator<String> keys = extraData.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, extraData.opt(key));
                }
            }
        } catch (JSONException e) {
            // After a JSON error, the fields already put are still sent below.
            Log.d("kxd", "role event json error: " + e);
        }
        // The event goes out on whichever Activity the lifecycle calls recorded last.
        Activity activity = JallaRenStatus.instance().currentActivity;
        JallaRenAppsFlyerCtrl.instance().afZdyEvent(activity, eventName, params);
        JallaRenFbEventCtrl.instance().fbZdyEvent(activity, eventName, params);
        JallaRenFirebaseCtrl.instance().firebaseZdyEvent(activity, eventName, params);
        JallaRenShuShuCtrl.instance().track(eventName, params);
    }

    public void uploadRoleLoginImp(String roleid, String rolename, String rolelevel, String servername, String serverid,
                                   String role_createtime, String party_name, String vip, String balance, JSONObject extraData) {
        roleEvent("role_login", roleid, rolename, rolelevel, servername, serverid, role_createtime, party_name, extraData, "vip", vip, "balance", balance);
    }

    public void uploadRoleLevelUpImp(String roleid, String rolename, String rolelevel, String servername, String serverid,
                                     String role_createtime, String party_name, JSONObject extraData) {
        roleEvent("role_level_up", roleid, rolename, rolelevel, servername, serverid, role_createtime, party_name, extraData);
    }

    public void uploadRoleCreateImp(String roleid, String rolename, String rolelevel, String servername, String serverid,
                                    String role_createtime, String party_name, JSONObject extraData) {
        roleEvent("role_create", roleid, rolename, rolelevel, servername, serverid, role_createtime, party_name, extraData);
    }

    public void onCreate(Activity activity) {
        // Each start-type lifecycle call records its Activity, so the dialogs and pay flow open on
        // the one in front.
        JallaRenStatus.instance().currentActivity = activity;
    }

    public void onStart(Activity activity) {
        JallaRenStatus.instance().currentActivity = activity;
    }

    public void onRestart(Activity activity) {
        JallaRenStatus.instance().currentActivity = activity;
    }

    public void onResume(Activity activity) {
        JallaRenStatus.instance().currentActivity = activity;
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        // Hides the age-tips icon of the Activity being destroyed.
        JuHeAgeTipsCtrl.instance().hideJuHeAgeTipsIcon(activity);
    }

    public void onActivityResultImp(int requestCode, int resultCode, Intent data) {
        // Every result goes to all four controllers in this order, whatever its request code.
        JuHePrivacyCtrl.getInstance().onActivityResult(requestCode, resultCode, data);
        JallaRenFbCtrl.instance().onActivityResult(requestCode, resultCode, data);
        JallaRenGoogleLoginCtrl.instance().onActivityResult(requestCode, resultCode, data);
        JallaRenGooglePayCtrl.instance().onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        // Only the TikTok controller reads new intents; that is how its redirect answer arrives.
        JallaRenTiktokApi.instance().onNewIntent(intent);
    }

    public void onRequestPermissionsResultImp(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission answer goes to all five controllers in this order.
        JuHePrivacyCtrl.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        JallaRenFbCtrl.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        JallaRenGoogleLoginCtrl.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        JallaRenTiktokApi.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        JallaRenLoginController.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
