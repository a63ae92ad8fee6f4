/*
 * Fetches one payment order's details from the server and reports them as a purchase_success event
 * through JallaRenShuShuCtrl. The request carries the app id, order id and a seconds timestamp, signed
 * with MD5 over those values plus the app secret. Nothing is returned to the caller. A null reply
 * or a reply whose success flag is false is dropped without notice. Numeric fields that arrive as
 * strings are converted before tracking.
 */
package com.gartavia.ctrls;

import com.jallaren.controller.JallaRenShuShuCtrl;
import android.app.Activity;

import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenMD5;
import com.jallaren.tools.JallaRenHttpsApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JuHeOrderCtrl {

    public static JuHeOrderCtrl orderCtrl;

    public static JuHeOrderCtrl instance() {
        if (orderCtrl == null) {
            orderCtrl = new JuHeOrderCtrl();
        }
        return orderCtrl;
    }

    public void getOrderInfo(Activity activity, String orderId) {

        String timestamp = System.currentTimeMillis() / 1000L + "";
        // The fields are joined with no separators, then the secret, and hashed to lowercase MD5.
        // For example, app id "10", order "A1" and timestamp "1700000000" hash "10A11700000000"
        // followed by the secret.
        String sign = JallaRenMD5.lowerCaseMd5(JallaRenAppInfo.getAppId(activity) + orderId + timestamp + JallaRenAppInfo.getAppSecret(activity));
        Map<String, String> params = new HashMap<>();
        params.put("app_id", JallaRenAppInfo.getAppId(activity));
        params.put("order_id", orderId);
        params.put("timestamp", timestamp);
        params.put("sign", sign);
        String dataJuHe = JallaRenHttpsApi.paramEncode(params);
        JallaRenHttpsApi.getInstance().doGetJuHeOrderInfo(dataJuHe, new JallaRenHttpsResult() {
            @Override
            public void result(String message) {
                // A null message skips everything, and the caller is never told.
                if(message!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        if (jsonObject.optBoolean("success")) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            JSONObject orderMsg = new JSONObject();
                            // Copies thirteen fields into a new object, converting some of them to
                            // numbers.
                            orderMsg.put("order_id",data.optString("order_id"));
                            // Money fields are parsed as floats and status fields as ints. For
                            // example, "6.00" becomes 6.0f and "1" becomes 1. A missing key gives
                            // "" from optString, which does not parse, and the order is dropped.
                            orderMsg.put("money",Float.parseFloat(data.optString("money")));
                            orderMsg.put("unit_name",data.optString("unit_name"));
                            orderMsg.put("status",Integer.parseInt(data.optString("status")));
                            orderMsg.put("type",Integer.parseInt(data.optString("type")));
                            orderMsg.put("bookno",data.optString("bookno"));
                            orderMsg.put("payway",data.optString("payway"));
                            orderMsg.put("is_sandbox",Integer.parseInt(data.optString("is_sandbox")));
                            orderMsg.put("pay_time",data.optString("pay_time"));
                            orderMsg.put("succ_time",data.optString("succ_time"));
                            orderMsg.put("merch_id",data.optString("merch_id"));
                            orderMsg.put("real_money",Float.parseFloat(data.optString("real_money")));
                            orderMsg.put("currency",data.optString("currency"));
                            JallaRenShuShuCtrl.instance().track("purchase_success",orderMsg);
                        }
                    }catch (JSONException | NumberFormatException e) {
                        // Malformed JSON or a number that does not parse is only printed, and no
                        // event is tracked.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
