/*
 * Forwards analytics events to Firebase Analytics and registers the device's Firebase Cloud
 * Messaging token with the backend. One lazily created instance holds a FirebaseAnalytics
 * reference that only initFirebase sets. Every event method builds its Bundle first and then
 * returns without logging while that reference is still null, so events sent before initFirebase
 * are dropped. initFirebase also fetches the messaging token asynchronously, stores it in the
 * shared status object, notifies the helper controller, and uploads it together with an MD5
 * signature.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenDeviceInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenMD5;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class JallaRenFirebaseCtrl {
    /**
     * Created by instance() on its first call and returned on every later call.
     */
    public static JallaRenFirebaseCtrl firebaseCtrl = null;
    /**
     * Null until initFirebase runs; every event method checks it and skips logging while it is
     * null.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Firebase自定义事件
     * @param context 上下文
     * @param jsonObj 自定义事件包含事件名称和事件参数信息
     */
    public void firebaseZdyEvent(Context context, JSONObject jsonObj) {
        Bundle params = new Bundle();
        // Parameters come from the nested event_values object; when that object is absent the
        // event is logged with a null Bundle, which means no parameters.
        JSONObject eventValues = jsonObj.optJSONObject("event_values");
        if (eventValues == null) {
            params = null;
        } else {
            Iterator<String> iterator = eventValues.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Every value is stored as a string through toString, so a number such as 3
                // arrives as "3" and a nested object arrives as its JSON text.
                String value = eventValues.opt(key).toString();
                params.putString(key, value);
            }
        }
        if (firebaseAnalytics == null) {
            return;
        }
        // The event name is read from the event_name key of the same object that held
        // event_values.
        firebaseAnalytics.logEvent(jsonObj.optString("event_name"), params);
    }

    /**
     * Firebase自定义事件
     * @param context 上下文
     * @param name 自定义事件名称
     * @param jsonObj 自定义事件包含事件参数信息
     */
    public void firebaseZdyEvent(Context context, String name, JSONObject jsonObj) {
        Bundle params = new Bundle();
        // Same conversion as the other overload, except that the whole jsonObj is the parameter
        // set and the event name is passed in separately.
        if (jsonObj == null) {
            params = null;
        } else {
            Iterator<String> iterator = jsonObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObj.opt(key).toString();
                params.putString(key, value);
            }
        }
        if (firebaseAnalytics == null) {
            return;
        }
        firebaseAnalytics.logEvent(name, params);
    }

    /**
     * 获取Firebase控制器单例
     */
    public static JallaRenFirebaseCtrl instance() {
        if(firebaseCtrl == null) {
            firebaseCtrl = new JallaRenFirebaseCtrl();
        }
        return firebaseCtrl;
    }

    /**
     * Firebase登录事件
     * @param context 上下文
     * @param userName 用户名
     */
    public void firebaseEventLogin(Context context, String userName) {
        Bundle params = new Bundle();
        params.putString("user_name", userName);
        if (firebaseAnalytics == null) {
            return;
        }
        firebaseAnalytics.logEvent("login", params);
    }

    /**
     * Firebase支付事件
     * @param context 上下文
     * @param price 支付的价格
     */
    public void firebaseEventPay(Context context, String price) {
        Bundle params = new Bundle();
        // The price keeps the caller's string form and is sent under the key price in a purchase
        // event.
        params.putString("price", price);
        if (firebaseAnalytics == null) {
            return;
        }
        firebaseAnalytics.logEvent("purchase", params);
    }

    /**
     * Firebase注册事件
     * @param context 上下文
     * @param userName 用户名
     */
    public void firebaseEventRegister(Context context, String userName) {
        HashMap signInMethod = new HashMap();
        signInMethod.put("user_name", userName);
        Bundle params = new Bundle();
        // Only the Bundle reaches analytics, and it carries the user name under user_name in a
        // register event.
        params.putString("user_name", userName);
        if (firebaseAnalytics == null) {
            return;
        }
        firebaseAnalytics.logEvent("register", params);
    }

    /**
     * 初始化Firebase事件
     * @param activity 上下文
     */
    public void initFirebase(final Activity activity) {
        //注册FirebaseAnalytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // app_open is logged with no parameters as soon as the analytics instance exists.
        firebaseAnalytics.logEvent("app_open", null);

        // The token request is asynchronous, so initFirebase returns before pushToken is set, and
        // the listener below runs later.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // On failure the token is only logged; nothing is stored or uploaded, and
                // pushToken keeps whatever value it had before.
                if (!task.isSuccessful()) {
                    Log.w("FirebasePushLog", "Fetching FCM registration token failed", task.getException());
                    return;
                }
                // Get new FCM registration token
                String token = task.getResult();
                Log.d("FirebasePushLog", "FCM token = " + token);
                // The token is written to shared status first, and then the helper controller is
                // told to update its push token.
                JallaRenStatus.instance().pushToken = token;
                JallaRenAiHelperCtrl.instance().setPushToken();
                // The signature input is the app secret followed by key/value pairs in the fixed
                // order app_id, device_id, platform, token, type, which match the fields uploaded
                // below; changing the order or any value changes the uppercase MD5 digest.
                String md5Str = JallaRenMD5.upperCaseMd5(JallaRenAppInfo.getAppSecret(activity) +
                                "app_id" + JallaRenAppInfo.getAppId(activity) +
                                "device_id" + JallaRenDeviceInfo.getDeviceID(activity) +
                                "platform" + "android" +
                                "token" + token +
                                "type" + JallaRenInitController.instance().getPushStatus(activity));
                // getPushStatus is called a second time here and turned into a string for the type
                // field; the response body is not examined.
                JallaRenHttpsApi.getInstance().uploadFirebasePushToken(activity, JallaRenInitController.instance().getPushStatus(activity)+"", token,
                        JallaRenAppInfo.getAppId(activity), JallaRenDeviceInfo.getDeviceID(activity),
                        md5Str, new JallaRenHttpsResult() {
                            @Override
                            public void result(String responseBody) {

                            }
                        });

            }
        });
        // Automatic messaging initialization is enabled after the token request has already been
        // issued.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);
    }
}
