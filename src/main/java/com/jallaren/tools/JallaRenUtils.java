/*
 * Small helpers: an emptiness check for strings, a storage-tips dialog, and sorting a JSONArray of
 * objects by one field through JallaRenJsonComparator.
 */
package com.jallaren.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jallaren.interfaces.JallaRenOnItemClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常用方法类
 *
 */
public class JallaRenUtils {
    // 检查空Str
    public static boolean checkEmpty(String str) {
        // True for null or ""; a string of spaces such as " " counts as non-empty.
        return (str == null) || str.equals("") || str.length() == 0;
    }

    public static void showStorageTips(Activity cocos2dxActivity, final JallaRenOnItemClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(cocos2dxActivity); // Activity 需要activity的实例，否则报错
        builder.setTitle(JallaRenRes.getString(cocos2dxActivity, "jallaren_storage_title"));
        builder.setMessage(JallaRenRes.getString(cocos2dxActivity, "jallaren_storage_tips"));
        // The dialog cannot be dismissed with back or an outside touch, so the confirm button is
        // the only way out, and it reports index 0 to the listener.
        builder.setCancelable(false);
        builder.setPositiveButton(JallaRenRes.getString(cocos2dxActivity, "jallaren_confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClicked(0);
            }
        });
        builder.create().show();
    }

    public static List<JSONObject> sortJsonArray(JSONArray jsonArray, String date) {
        List<JSONObject> jsonObjectList = new ArrayList<>(); // JSONArray转成List，利于排序
        for (int i = 0; i < jsonArray.length(); i++) {
            jsonObjectList.add(jsonArray.optJSONObject(i));
        }
        // Collections.sort is stable, so objects with equal field values keep their original array
        // order.
        Collections.sort(jsonObjectList, new JallaRenJsonComparator(date));
        return jsonObjectList; // 返回List格式，可自定义转换
    }
}
