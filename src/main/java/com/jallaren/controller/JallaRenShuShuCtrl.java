/*
 * Sends analytics events through TDAnalytics behind a singleton. initShuShuSDK reads an app ID and
 * a server URL from juhe_config.xml. It starts the SDK only when the ID is non-empty, then sets
 * AppsFlyer's customer user ID to the TDAnalytics distinct ID. Every other method returns early
 * while shushu_appid is empty, so track does nothing if init was never called or found no ID.
 * setSuperProperties, login and userSetOnce perform only that check.
 */
package com.jallaren.controller;

import android.content.Context;
import android.util.Log;

import cn.thinkingdata.analytics.TDAnalytics;

import com.appsflyer.AppsFlyerLib;
import com.jallaren.tools.JallaRenUtils;
import com.jallaren.tools.JallaRenXmlTools;

import org.json.JSONObject;

public class JallaRenShuShuCtrl {
    private Context context;
    public static JallaRenShuShuCtrl shuShuCtrl;
    /**
     * Set by initShuShuSDK; every other method returns when JallaRenUtils.checkEmpty reports it
     * empty.
     */
    private  String shushu_appid;

    public static JallaRenShuShuCtrl instance(){
        if(shuShuCtrl==null){
            shuShuCtrl =  new JallaRenShuShuCtrl();
        }
        return shuShuCtrl;
    }

    public void initShuShuSDK(Context context) {
        this.context = context;
        //从xml中读取信息
        shushu_appid = JallaRenXmlTools.readXmlMsg(context,"juhe_config.xml","ShuShu_APPID");
        Log.w("Thinking_kxd","initShuShuSDK : shushu_appid = "+shushu_appid);
        String server_url = JallaRenXmlTools.readXmlMsg(context,"juhe_config.xml","ShuShu_SERVER_URL");

        // Returns before any SDK call, so a missing ID leaves TDAnalytics uninitialized and all
        // tracking is skipped.
        if(JallaRenUtils.checkEmpty(shushu_appid))  return;

        //开启日志打印
        TDAnalytics.enableLog(true);

        //使用 APP ID 和数据上报地址初始化 SDK
        TDAnalytics.init(context,shushu_appid,server_url);
        TDAnalytics.enableThirdPartySharing(1);
        // Runs after init so the distinct ID comes from the started SDK, which gives both
        // libraries the same user ID.
        AppsFlyerLib.getInstance().setCustomerUserId(TDAnalytics.getDistinctId());

        //开启自动采集事件（按位组合的事件类型）
          TDAnalytics.enableAutoTrack(51);

    }

    public void setSuperProperties(){
        if(JallaRenUtils.checkEmpty(shushu_appid))  return;

    }



    public void login(String userId){
        if(JallaRenUtils.checkEmpty(shushu_appid))  return;

    }


    /*
     * 上报事件
     */
    public void track(String event_name, JSONObject event_json){
        if(JallaRenUtils.checkEmpty(shushu_appid))  return;
       Log.w("Thinking_kxd","track : event_name = "+event_name+", event_json = "+event_json);
        // The JSON object is passed through exactly as the caller built it.
        TDAnalytics.track(event_name,event_json);
    }

    public void userSetOnce( boolean is){
        if(JallaRenUtils.checkEmpty(shushu_appid))  return;

    }




}
