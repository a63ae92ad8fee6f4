package com.jallaren.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;

/**
 * The AI customer-service desk: it knows the logged-in user, their push token and when their
 * account changed (a payment), and opens the desk page of the user center with them.
 */
public class JallaRenAiHelperCtrl {
    private static JallaRenAiHelperCtrl aiHelperCtrl;
    private String userId;
    private String pushToken;
    private long updateTime;

    public static JallaRenAiHelperCtrl instance() {
        if (aiHelperCtrl == null) {
            aiHelperCtrl = new JallaRenAiHelperCtrl();
        }
        return aiHelperCtrl;
    }

    public void loginAiHelper(String userId) {
        this.userId = userId;
        updateUserInfo();
    }

    public void setPushToken() {
        pushToken = JallaRenStatus.instance().pushToken;
    }

    public void updateUserInfo() {
        updateTime = System.currentTimeMillis() / 1000L;
    }

    public void showAIHelper(Activity activity) {
        String url = JallaRenAppInfo.getUsercenterUrl(activity) + "/aihelp?userid=" + Uri.encode(userId == null ? "" : userId)
                + "&push_token=" + Uri.encode(pushToken == null ? "" : pushToken) + "&update_time=" + updateTime;
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
