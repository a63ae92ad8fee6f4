/*
 * Logs app events through the logger created in initFbEventSDK. That method reads the meta-data
 * value facebook_event_upload. When the value is absent or 1, uploads are enabled and the logger
 * is created; any other value disables them and leaves the logger unset. Every logging method
 * returns early unless uploading is enabled and the logger exists, so calls made before
 * initFbEventSDK are dropped.
 */
package com.jallaren.controller;

import com.facebook.appevents.AppEventsLogger;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.jallaren.tools.JallaRenAppInfo;

import java.util.Iterator;

import org.json.JSONObject;

public class JallaRenFbEventCtrl {

    /**
     * Starts as true, but nothing is logged until initFbEventSDK also sets logger.
     */
    private boolean needUpload = true;
    private AppEventsLogger logger;


    public void fbZdyEvent(Context context, JSONObject jsonObject)
    {
        if (!needUpload||null == logger)
        {
            return;
        }
        Bundle parameters = new Bundle();

        // Every parameter becomes a string: {"event_name":"lv","event_values":{"level":5}} logs lv
        // with level set to "5". Without event_values, a null bundle is passed.
        JSONObject event_values_obj = jsonObject.optJSONObject("event_values");
        if (event_values_obj == null)
        {
            parameters = null;
        }
        else
        {
            Iterator<String> keys = event_values_obj.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                String value = event_values_obj.opt(key).toString();
                parameters.putString(key, value);
            }
        }
        logger.logEvent(jsonObject.optString("event_name"), parameters);
    }

    public void fbZdyEvent(Context context, String eventName, JSONObject jsonObject)
    {
        if (!needUpload||null == logger)
        {
            return;
        }
        Bundle parameters = new Bundle();
        // A null jsonObject sends the event with a null bundle.
        if (jsonObject == null)
        {
            parameters = null;
        }
        else
        {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                String value = jsonObject.opt(key).toString();
                parameters.putString(key, value);
            }
        }
        logger.logEvent(eventName, parameters);
    }

    public static JallaRenFbEventCtrl fbEventCtrl;
    public static JallaRenFbEventCtrl instance()
    {
        if (null == fbEventCtrl)
        {
            fbEventCtrl = new JallaRenFbEventCtrl();
        }
        return fbEventCtrl;
    }

    public void fbEventLogin(Context context, String userName)
    {
        if (!needUpload||null == logger)
        {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString("user_name", userName);
        logger.logEvent("event_login", parameters);

    }

    public void fbEventPay(Context context, String price)
    {
        if (!needUpload||null == logger)
        {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString("price", price);
        // The price string is the only parameter, stored under the key price.
        logger.logEvent("fb_mobile_purchase", parameters);
    }

    public void fbEventRegister(Context context, String userName)
    {
        if (!needUpload||null == logger)
        {
            return;
        }
        Bundle parameters = new Bundle();
        parameters.putString("user_name", userName);
        logger.logEvent("sign_up", parameters);
    }

    public void initFbEventSDK(Activity ac)
    {
        // An explicit value other than 1 is the only way to switch uploads off, and setAutoLogAppEventsEnabled receives
        // the same true or false as needUpload in each branch.
        if (JallaRenAppInfo.getMetaData(ac, "facebook_event_upload")!=null
                &&!JallaRenAppInfo.getMetaData(ac, "facebook_event_upload").equals("1"))
        {
            needUpload = false;
            FacebookSdk.setAutoLogAppEventsEnabled(false);
        }
        else
        {
            needUpload = true;
            FacebookSdk.setAutoLogAppEventsEnabled(true);
            logger = AppEventsLogger.newLogger(ac);
        }
    }
}
