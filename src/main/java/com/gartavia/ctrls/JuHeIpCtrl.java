/*
 * Gets IP information as JSON, asking the server once and then answering from a SharedPreferences
 * cache. getIp returns the cached response if there is one. Otherwise it builds a timestamped,
 * MD5-signed query and sends it through JallaRenHttpsApi. It stores the raw response only when its
 * success flag is true. Both private helpers open the preferences handle lazily and share it, so
 * either can run first.
 */
package com.gartavia.ctrls;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.gartavia.callback.JuHeIpInfoCb;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.tools.JallaRenMD5;
import com.jallaren.tools.JallaRenHttpsApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JuHeIpCtrl {

    private static final String sp_file_name = "jh_ip_info";
    public static JuHeIpCtrl controller;
    private SharedPreferences sp_ip_info;

    public static JuHeIpCtrl getInstance() {
        if (controller == null) {
            controller = new JuHeIpCtrl();
        }
        return controller;
    }

    private String getIpInfo(Activity activity) {
        if (sp_ip_info == null) {
            sp_ip_info = activity.getSharedPreferences(sp_file_name, Activity.MODE_PRIVATE);
        }
        // Returns null when nothing has been cached yet, which is what triggers a server request.
        String sIpInfo = sp_ip_info.getString("ip_info", null);
        Log.e("kxd", "sIpInfo,  : " + sIpInfo);
        return sIpInfo;
    }

    private void saveIpInfo(Activity activity,String sIpInfo) {
        if (sp_ip_info == null) {
            sp_ip_info = activity.getSharedPreferences(sp_file_name, Activity.MODE_PRIVATE);
        }
        // apply() writes asynchronously, while the in-memory preferences see the new value at
        // once.
        sp_ip_info.edit().putString("ip_info", sIpInfo)
                .apply();
    }

    public void getIp(Activity activity, JuHeIpInfoCb ipInfoCb) {
        String sIpInfo = getIpInfo(activity);
        // Once a response is cached the server is never asked again. A cached string that does not
        // parse reports "json exception" and stays stored, so later calls fail the same way.
        if (sIpInfo != null) {
            try {
                JSONObject jsonObject = new JSONObject(sIpInfo);
                ipInfoCb.onJuHeSuccess(jsonObject);
            } catch (JSONException e) {
                ipInfoCb.onJuHeFail("json exception");
            }
            return;
        }
        // Seconds since the epoch, as text. For example, 1700000000123 ms becomes "1700000000".
        String timestamp = System.currentTimeMillis() / 1000L + "";
        // The signed text joins each key and value in a fixed order, then the secret. For example,
        // "ip0timestamp1700000000" followed by the secret is hashed to lowercase MD5. The order
        // must match what the server checks.
        String sign = JallaRenMD5.lowerCaseMd5("ip" + "0" + "timestamp" + timestamp + "YOUR_SIGN_SECRET");
        Map<String, String> params = new HashMap<>();
        params.put("ip", "0");
        params.put("timestamp", timestamp);
        params.put("sign", sign);
        String dataJuHe = JallaRenHttpsApi.paramEncode(params);
        JallaRenHttpsApi.getInstance().doJuHeGetIpInfo(dataJuHe, new JallaRenHttpsResult() {
            @Override
            public void result(String message) {
                // A null message means no usable reply came back, and it is reported as a failure.
                if (message == null) {
                    ipInfoCb.onJuHeFail("data from jhserver is null");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    if (jsonObject.optBoolean("success")) {
                        // Only successful responses are cached, so a failed lookup is retried on
                        // the next call.
                        saveIpInfo(activity,message);
                        ipInfoCb.onJuHeSuccess(jsonObject);
                    } else {
                        String msg = jsonObject.optString("message");
                        ipInfoCb.onJuHeFail(msg);
                    }
                } catch (JSONException e) {
                    ipInfoCb.onJuHeFail("json exception");
                }
            }
        });

    }
}
