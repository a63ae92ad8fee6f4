package com.jallaren.imp;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * Application-level hooks of the SDK: keeps the application context for the code that has no
 * Activity at hand (the JuHe requests, the account store) and hears of each successful login.
 */
public class JallaRenExtendsApi {
    private static JallaRenExtendsApi extendsApi;
    private Context context;
    public String loginUserId;
    public String loginUserName;

    public static JallaRenExtendsApi instance() {
        if (extendsApi == null) {
            extendsApi = new JallaRenExtendsApi();
        }
        return extendsApi;
    }

    public void attachBaseContext(Context base) {
        context = base;
    }

    public void onApplicationCreate(Application application) {
        context = application.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void doExtendsLoginSuccess(String userId, String userName) {
        loginUserId = userId;
        loginUserName = userName;
        Log.d("kxd", "extends login success, userId = " + userId + ", userName = " + userName);
    }
}
