/*
 * Starts Adjust tracking from values read out of juhe_config.xml and sends plain and revenue
 * events to it. appOnCreate has to run first, at Application creation, because it loads the app
 * token that every other method checks. A token that is null, empty, "null" or "0" turns the whole
 * class into no-ops. With a usable token it builds the Adjust config, starts the SDK and registers
 * lifecycle callbacks that pass each activity's resume and pause on to Adjust.
 */
package com.gartavia.ctrls;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.jallaren.tools.JallaRenXmlTools;

public class JuHeAdjustCtrl {

    /**
     * Single shared instance, created on the first call to instance().
     */
    public static JuHeAdjustCtrl adjustCtrl;
    private Activity activity;
    /**
     * Set only by appOnCreate. Until then it is null, so the event methods skip tracking.
     */
    private String adjustAppToken;

    public static JuHeAdjustCtrl instance(){
        if(adjustCtrl==null){
            adjustCtrl = new JuHeAdjustCtrl();
        }
        return adjustCtrl;
    }

    public void appOnCreate(Application app) {
        adjustAppToken = JallaRenXmlTools.readXmlMsg(app, "juhe_config.xml", "Adjust_AppToken");
        if (adjustAppToken == null || adjustAppToken.equals("") || adjustAppToken.equals("null") || adjustAppToken.equals("0")) {

        } else {
            Log.d("kxd", "adjust start init");
            String environmentMsg = JallaRenXmlTools.readXmlMsg(app, "juhe_config.xml", "Adjust_ENVIRONMENT");
            // Any Adjust_ENVIRONMENT value other than "1" leaves the SDK in sandbox mode. For
            // example, "1" gives production, while "0" or "2" give sandbox.
            String environment = "sandbox";
            if (environmentMsg.equals("1")) {
                environment = "production";
            }
            AdjustConfig config = new AdjustConfig(app, adjustAppToken, environment);
            config.setLogLevel(LogLevel.WARN);
            Adjust.onCreate(config);
            // Passes each activity's resume and pause to Adjust, so the SDK sees the app move
            // between foreground and background.
            app.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        }
    }

    public void initAdjust(Activity mainActivity) {
        this.activity = mainActivity;
        if (adjustAppToken == null || adjustAppToken.equals("") || adjustAppToken.equals("null") || adjustAppToken.equals("0")) {

        } else {

        }
    }

    public void pushAdjustEvent(Context mainActivity, String eventName) {
        if (adjustAppToken == null || adjustAppToken.equals("") || adjustAppToken.equals("null") || adjustAppToken.equals("0")) {

        } else {
            // The event name is passed straight to Adjust as its event token, with no check here.
            AdjustEvent event = new AdjustEvent(eventName);
            Adjust.trackEvent(event);
        }
    }

    public void pushPayAdjustEvent(Context mainActivity, String eventName, String price, String currency) {
        if (adjustAppToken == null || adjustAppToken.equals("") || adjustAppToken.equals("null") || adjustAppToken.equals("0")) {

        } else {
            AdjustEvent event = new AdjustEvent(eventName);
            // The price arrives as text and is parsed as a double. For example, "4.99" with "USD"
            // records revenue 4.99 in USD. A non-numeric price throws NumberFormatException at
            // this point.
            event.setRevenue(Double.parseDouble(price), currency);
            Adjust.trackEvent(event);
        }
    }

    /**
     * Only resume and pause are forwarded. The other lifecycle hooks are left empty.
     */
    private final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {

        }
    }
}
