/*
 * Static entry point for games. Every method forwards its arguments unchanged to the
 * JallaRenSDKImp singleton, so any checking, threading or callback handling happens there and not
 * here. The application_* methods let a host that keeps its own Application subclass reproduce
 * what JallaRenApplication does. The Activity lifecycle methods are meant to be called from the
 * matching Activity callbacks. Apart from the empty application_onTerminate and
 * application_onConfigurationChanged bodies, no method holds state or logic of its own.
 */
package com.jallaren.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.gartavia.ctrls.JuHeAdjustCtrl;
import com.jallaren.controller.JallaRenShuShuCtrl;
import com.jallaren.imp.JallaRenExtendsApi;
import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenCallBack;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenSDKListener;
import com.jallaren.interfaces.JallaRenShareCallBack;
import com.jallaren.tools.JallaRenDeviceInfo;

import java.util.List;

import org.json.JSONObject;

public class JallaRenSDK {

    // 参照Application子类的onCreate接口
    public static void application_onCreate(Application application) {
        // This is the same sequence as JallaRenApplication.onCreate.
        JallaRenDeviceInfo.initADID(application);
        JallaRenExtendsApi.instance().onApplicationCreate(application);
        JuHeAdjustCtrl.instance().appOnCreate(application);
        JallaRenShuShuCtrl.instance().initShuShuSDK(application);
    }

    // 参照Application子类的attachBaseContext接口
    public static void application_attachBaseContext(Application application, Context base) {
        // Only the base context is passed on; the application argument is not used.
        JallaRenExtendsApi.instance().attachBaseContext(base);
    }

    // 参照Application子类的onTerminate接口
    public static void application_onTerminate(Application application) {

    }

    // 参照Application子类的onConfigurationChanged接口
    public static void application_onConfigurationChanged(Application application, Configuration configuration) {

    }

    public static void init(Activity activity, JallaRenSDKListener listener) {
        // Takes an Activity rather than the Application, so it is called from game UI code, which
        // Android runs only after the Application setup above has finished at process start.
        JallaRenSDKImp.instance().initImp(activity, listener);
    }

    public static void login() {
        JallaRenSDKImp.instance().loginImp();
    }

    public static void geleilogin() {
        JallaRenSDKImp.instance().geleiloginImp();
    }

    public static void logout() {
        JallaRenSDKImp.instance().logoutImp();
    }

    /**
     * 支付接口
     *
     * @param gameName         游戏名
     * @param gameServerId     游戏服务器id
     * @param gameServerName   游戏服务器名称
     * @param cpId             cpId
     * @param gameRoleId       游戏角色id
     * @param extraInfo        扩展字段
     * @param serverNotifyUrl  支付回调地址
     * @param serverNotifyFlag 支付回调地址标记
     * @param goodsIndex       商品索引
     * @param currency         币种
     * @param price            价格
     * @param goodsName        商品名称
     */
    public static void pay(String gameName, String gameServerId, String gameServerName, String cpId,
                           String gameRoleId, String extraInfo, String serverNotifyUrl,
                           String serverNotifyFlag, String goodsIndex, String currency,
                           String price, String goodsName) {
        // All twelve parameters are Strings passed by position, so the compiler will not catch two
        // swapped arguments. The price travels as text, for example "0.99" with currency "USD",
        // and is not parsed here.
        JallaRenSDKImp.instance().payImp(gameName, gameServerId, gameServerName, cpId,
                gameRoleId, extraInfo, serverNotifyUrl, serverNotifyFlag,
                goodsIndex, currency, price, goodsName);
    }

    // 打开游戏公告界面
    // platFromGameId:平台游戏id
    public static void showNoticeView(String platFromGameId) {
        JallaRenSDKImp.instance().showNoticeImp(platFromGameId);
    }

    public static void showVFiveNoticeView(String platFromGameId, JallaRenCallBack jallaRenCallBack) {
        // Unlike showNoticeView, this variant also takes a callback, which is passed through with
        // the game id to showVFiveNoticeImp.
        JallaRenSDKImp.instance().showVFiveNoticeImp(platFromGameId, jallaRenCallBack);
    }

    public static void showVFiveNoticeV2View() {
        // Takes no game id or callback; every input is left to showVFiveNoticeV2Imp.
        JallaRenSDKImp.instance().showVFiveNoticeV2Imp();
    }

    // 展示AIHelper界面
    public static void showAIHelperView() {
        JallaRenSDKImp.instance().showAIHelperViewImp();
    }

    //Facebook分享
    public static void fbShare(Activity activity, String content, JallaRenShareCallBack jallaRenShareCallBack) {
        JallaRenSDKImp.instance().fbShareImp(activity, content, jallaRenShareCallBack);
    }

    /**
     * 跳转绑定账号页面
     *
     * @param activity 当前活动
     * @param userJson 用户信息
     */
    public static void jumpToBindPage(final Activity activity, final String userJson) {
        // activity and userJson are declared final but are only forwarded; userJson stays a raw
        // JSON string and is not parsed here.
        JallaRenSDKImp.instance().jumpToBindPageImp(activity, userJson);
    }

    /**
     * 跳转账号注销
     *
     * @param activity 当前活动
     * @param userJson 用户信息
     */
    public static void jumpToAccountCancellation(Activity activity, String userJson) {
        JallaRenSDKImp.instance().jumpToAccountCancellationImp(activity, userJson);
    }

    /**
     * 跳转在线客服页面
     *
     * @param activity 当前活动
     * @param userJson 用户信息
     */
    public static void jumpToCustomService(Activity activity, String userJson) {
        JallaRenSDKImp.instance().jumpToCustomServiceImp(activity, userJson);
    }

    public static void customEvent(Activity activity, JSONObject o) {
        // The JSONObject is forwarded as is; the implementation method is customEvent, without the
        // Imp suffix most other targets use.
        JallaRenSDKImp.instance().customEvent(activity, o);
    }

    /**
     * 展示人脸识别界面
     */
    public static void showFaceView(Activity activity, int type, JallaRenCallBack jallaRenCallBack) {
        // type is a plain int forwarded unchanged; nothing here limits its range.
        JallaRenSDKImp.instance().showFaceView(activity, type, jallaRenCallBack);
    }

    /**
     * 上报角色登录
     */
    public static void uploadRoleLogin(String roleid, String rolename,
                                       String rolelevel, String servername,
                                       String serverid, String role_createtime,
                                       String party_name, String vip,
                                       String balance, JSONObject extraData) {
        // Ten positional arguments, nine of them Strings, so the order must match
        // uploadRoleLoginImp exactly. Of the three role reports, only this one carries vip and
        // balance.
        JallaRenSDKImp.instance().uploadRoleLoginImp(roleid, rolename, rolelevel, servername, serverid, role_createtime, party_name, vip, balance, extraData);
    }

    /**
     * 上报角色升级
     */
    public static void uploadRoleLevelUp(String roleid, String rolename,
                                         String rolelevel, String servername,
                                         String serverid, String role_createtime,
                                         String party_name, JSONObject extraData) {
        // Same fields as uploadRoleCreate, in the same order, but routed to uploadRoleLevelUpImp.
        JallaRenSDKImp.instance().uploadRoleLevelUpImp(roleid, rolename, rolelevel, servername, serverid, role_createtime, party_name, extraData);
    }

    /**
     * 上报角色创建
     */
    public static void uploadRoleCreate(String roleid, String rolename,
                                        String rolelevel, String servername,
                                        String serverid, String role_createtime,
                                        String party_name, JSONObject extraData) {
        JallaRenSDKImp.instance().uploadRoleCreateImp(roleid, rolename, rolelevel, servername, serverid, role_createtime, party_name, extraData);
    }

    /**
     * 跳转会员中心
     */
    public static void openUserCenter(Activity activity, String userJson) {
        // openUserCenter takes an Activity, while showUserCenter below takes only the JSON string.
        JallaRenSDKImp.instance().openUserCenterImp(activity, userJson);
    }

    /**
     * 查询退款
     */
    public static void checkRefund(String channelID, String productID, JallaRenCallBack jallaRenCallBack) {
        // Both IDs are forwarded as strings, and the method returns void, so a result can only
        // come back through jallaRenCallBack.
        JallaRenSDKImp.instance().checkRefundImp(channelID, productID, jallaRenCallBack);
    }

    /**
     * 订阅商品查询
     */
    public static void getGoogleIapInfo(Activity activity, List<String> skuList, JallaRenCommonCallBack jallaRenCommonCallBack){
        // The SKU list is forwarded as given, and since nothing is returned, results can only
        // reach jallaRenCommonCallBack.
        JallaRenSDKImp.instance().getGoogleIapInfoImp(activity,skuList,jallaRenCommonCallBack);
    }

    /**
     * 拉起会员中心
     */
    public static void showUserCenter(String userJson) {
        // Pairs with hideUserCenter, which takes no arguments.
        JallaRenSDKImp.instance().showUserCenterImp(userJson);
    }

    /**
     * 会员中心界面回退
     */
    public static void hideUserCenter() {
        JallaRenSDKImp.instance().hideUserCenterImp();
    }

    public static void openOfficialWeb(Activity activity, String url) {
        // Forwards the url unchanged, together with the Activity.
        JallaRenSDKImp.instance().openOfficialWebImp(activity, url);
    }

    // 进入游戏界面 onResume
    public static void onResume(Activity activity) {
        // The lifecycle forwarders from here on should each be called from the same-named Activity
        // callback so that JallaRenSDKImp sees every state change.
        JallaRenSDKImp.instance().onResume(activity);
    }

    public static void onStart(Activity activity) {
        JallaRenSDKImp.instance().onStart(activity);
    }

    public static void onDestroy(Activity activity) {
        JallaRenSDKImp.instance().onDestroy(activity);
    }

    public static void onCreate(Activity activity) {
        JallaRenSDKImp.instance().onCreate(activity);
    }

    public static void onPause(Activity activity) {
        JallaRenSDKImp.instance().onPause(activity);
    }

    public static void onStop(Activity activity) {
        JallaRenSDKImp.instance().onStop(activity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike most lifecycle forwarders, this one and onNewIntent pass no Activity, only the
        // callback's own arguments.
        JallaRenSDKImp.instance().onActivityResultImp(requestCode, resultCode, data);
    }


    public static void onNewIntent(Intent intent) {
        JallaRenSDKImp.instance().onNewIntent(intent);
    }

    public static void onRestart(Activity activity) {
        JallaRenSDKImp.instance().onRestart(activity);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the permission results unchanged; permissions and grantResults are parallel
        // arrays, indexed together as Android delivers them.
        JallaRenSDKImp.instance().onRequestPermissionsResultImp(requestCode, permissions, grantResults);
    }
}
