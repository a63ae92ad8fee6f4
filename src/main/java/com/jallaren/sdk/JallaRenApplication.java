/*
 * Application subclass that wires SDK setup into process start. attachBaseContext passes the base
 * context to JallaRenExtendsApi. onCreate then calls JallaRenDeviceInfo.initADID,
 * JallaRenExtendsApi.onApplicationCreate, JuHeAdjustCtrl.appOnCreate and
 * JallaRenShuShuCtrl.initShuShuSDK, in that order.
 */
package com.jallaren.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.gartavia.ctrls.JuHeAdjustCtrl;
import com.jallaren.controller.JallaRenShuShuCtrl;
import com.jallaren.imp.JallaRenExtendsApi;
import com.jallaren.tools.JallaRenDeviceInfo;

public class JallaRenApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        // super must run first so the Application's base context is set before the SDK receives
        // it.
        super.attachBaseContext(base);
        JallaRenExtendsApi.instance().attachBaseContext(base);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JallaRenDeviceInfo.initADID(this);
        JallaRenExtendsApi.instance().onApplicationCreate(this);
        JuHeAdjustCtrl.instance().appOnCreate(this);
        JallaRenShuShuCtrl.instance().initShuShuSDK(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
