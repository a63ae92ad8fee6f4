/*
 * Sends app events to AppsFlyerLib through one shared instance from instance(). Every logging
 * method and getAppsFlyerId first read the string resource af_dev_key. When
 * JallaRenUtils.checkEmpty reports it empty, they do nothing or return an empty id, so an app
 * without that key never reaches the library. initAf stores a context and starts the library, and
 * afActive reads that stored context, so initAf has to run first.
 */
package com.jallaren.controller;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JallaRenAppsFlyerCtrl {

    /**
     * Set by initAf and read only by afActive; it stays null until initAf runs.
     */
    private Context context;


    /**
     * Logs a custom event described by one JSON object. event_name gives the name, and the
     * optional event_values object gives the parameters. For example,
     * {"event_name":"lv","event_values":{"level":5}} logs lv with a map of level to 5. Without
     * event_values, the map passed on is null.
     */
    public void afZdyEvent(Context context, JSONObject jsonObject)
    {
        String dev_key = JallaRenRes.getString(context, "af_dev_key");
        if (JallaRenUtils.checkEmpty(dev_key))
        {
            return;
        }
        Map<String, Object> eventValue = new HashMap<String, Object>();

        JSONObject event_values_obj = jsonObject.optJSONObject("event_values");
        if (event_values_obj == null)
        {
            eventValue = null;
        }
        else
        {
            Iterator<String> keys = event_values_obj.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                Object value = event_values_obj.opt(key);
                // Values go in as opt returns them, so numbers and nested objects keep their JSON
                // types instead of being turned into strings.
                eventValue.put(key, value);
            }
        }
        AppsFlyerLib.getInstance().logEvent(context, jsonObject.optString("event_name"), eventValue);
    }

    /**
     * Works like the one-argument form, but the name comes separately and the whole jsonObject is
     * the parameter set; a null jsonObject sends a null map.
     */
    public void afZdyEvent(Context context, String eventName, JSONObject jsonObject)
    {
        String dev_key = JallaRenRes.getString(context, "af_dev_key");
        if (JallaRenUtils.checkEmpty(dev_key))
        {
            return;
        }
        Map<String, Object> eventValue = new HashMap<String, Object>();
        if (jsonObject == null)
        {
            eventValue = null;
        }
        else
        {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                Object value = jsonObject.opt(key);
                eventValue.put(key, value);
            }
        }
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue);
    }

    public static JallaRenAppsFlyerCtrl appsFlyerCtrl;
    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static JallaRenAppsFlyerCtrl instance()
    {
        if (null == appsFlyerCtrl)
        {
            appsFlyerCtrl = new JallaRenAppsFlyerCtrl();
        }
        return appsFlyerCtrl;
    }

    /**
     * Logs first_open with an empty parameter map, using the context that initAf stored.
     */
    public void afActive()
    {
        String dev_key = JallaRenRes.getString(context, "af_dev_key");
        if (JallaRenUtils.checkEmpty(dev_key))
        {
            return;
        }
        Map<String, Object> eventValue = new HashMap<String, Object>();
        AppsFlyerLib.getInstance().logEvent(context, "first_open", eventValue);
    }

    public void afEventLogin(Context context, String userName)
    {
        String dev_key = JallaRenRes.getString(context, "af_dev_key");
        if (JallaRenUtils.checkEmpty(dev_key))
        {
            return;
        }
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("user_name", userName);
        AppsFlyerLib.getInstance().logEvent(context, "af_login", eventValue);
    }

    /**
     * The one price string is sent under price, af_revenue and af_price, with af_currency fixed to
     * USD; a price of "4.99" gives all three keys the value "4.99".
     */
    public void afEventPay(Context context, String price)
    {
        String dev_key = JallaRenRes.getString(context, "af_dev_key");
        if (JallaRenUtils.checkEmpty(dev_key))
        {
            return;
        }
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("price", price);
        eventValue.put("af_currency", "USD");
        eventValue.put("af_revenue", price);
        eventValue.put("af_price", price);
        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventValue);
    }

    public void afEventRegister(Context context, String userName)
    {
        String dev_key = JallaRenRes.getString(context, "af_dev_key");
        if (JallaRenUtils.checkEmpty(dev_key))
        {
            return;
        }
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("user_name", userName);
        AppsFlyerLib.getInstance().logEvent(context, "af_complete_registration", eventValue);
    }

    public String getAppsFlyerId(Context context)
    {
        String dev_key = JallaRenRes.getString(context, "af_dev_key");
        if (JallaRenUtils.checkEmpty(dev_key))
        {
            return "";
        }
        String af_id = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        return af_id;
    }

    public void initAf(Context context)
    {
        // Stored before the key check, so afActive has a context even when the key is missing.
        this.context = context;

        String dev_key = JallaRenRes.getString(context, "af_dev_key");
        if (JallaRenUtils.checkEmpty(dev_key))
        {
            return;
        }

        // All four attribution callbacks are left empty, so their results are received but not
        // used.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {

            }

            @Override
            public void onConversionDataFail(String errorMessage) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {

            }
        };
        AppsFlyerLib.getInstance().init(JallaRenRes.getString(context, "af_dev_key"), conversionListener, context);
        AppsFlyerLib.getInstance().start(context);
        AppsFlyerLib.getInstance().setDebugLog(true);
    }
}
