/*
 * Refreshes the user's consent information and, when the resulting status is REQUIRED, shows a
 * consent form. Every outcome is reported as a string through cb.onJuHeSuccess: "success" after
 * the form is dismissed, "NOT_REQUIRED", "UNKNOWN" for any other status, "fail" when the update
 * fails, and "" when no AdMob application id is configured. onJuHeFail is never called. The
 * consent object is kept in a field so the asynchronous success listener can read its status.
 * Showing the form and the user agreeing are tracked through JallaRenShuShuCtrl.
 */
package com.gartavia.ctrls;

import com.jallaren.controller.JallaRenShuShuCtrl;
import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.gartavia.callback.JuHeCommonCb;
import com.jallaren.tools.JallaRenAppInfo;

import z2.a_2;
import z2.b_2;
import z2.c_2;
import z2.d_2;
import z2.e_2;
import z2.f_2;

public class JuHeGoogleUmpCtrl {

    public static JuHeGoogleUmpCtrl googleUmpCtrl;
    private c_2 consentInformation;

    public static JuHeGoogleUmpCtrl instance() {
        if (googleUmpCtrl == null) {
            googleUmpCtrl = new JuHeGoogleUmpCtrl();
        }
        return googleUmpCtrl;
    }

    public void showGoogleUmpView(final Activity activity, final JuHeCommonCb cb) {
        // This reads the manifest meta-data entry. A null result ends the flow at once, before any
        // consent request is made.
        String admobAppId = JallaRenAppInfo.getMetaData(activity, "com.google.android.gms.ads.APPLICATION_ID");
        if (admobAppId == null) {
            Log.d("kxd_ump", "com.google.android.gms.ads.APPLICATION_ID --------------------- 未配置");
            cb.onJuHeSuccess("");
            return;
        }
        a_2 debugSettings = new a_2.a_3(activity)
                .a("")
                .b();
        d_2 params = new d_2.a_2()
                .b(debugSettings)
                .a();
        // Stored in the field because the success listener runs later and reads the status from
        // it.
        consentInformation = f_2.a(activity);
        consentInformation.b(
                activity,
                params,
                new c_2.b_2() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        Log.d("kxd_ump", "onConsentInfoUpdateSuccess --------------------- ");
                        // The status is read again for each comparison below, not cached.
                        if (consentInformation.a() == c_2.c_3.REQUIRED) {
                            Log.d("kxd_ump", "onConsentInfoUpdateSuccess --------------------- REQUIRED");
                            JallaRenShuShuCtrl.instance().track("UMP_init",null);
                            // The dismissal listener reports "success" whether or not formError is
                            // set. The callback runs before the UMP_init_agree_success event is
                            // tracked.
                            f_2.b(
                                    activity,
                                    new b_2.a_2() {
                                        @Override
                                        public void onConsentFormDismissed(e_2 formError) {
                                            Log.d("kxd_ump", "onConsentFormDismissed --------------------- ");
                                            cb.onJuHeSuccess("success");
                                            JallaRenShuShuCtrl.instance().track("UMP_init_agree_success",null);
                                        }
                                    });
                        } else if(consentInformation.a() == c_2.c_3.NOT_REQUIRED){
                            Log.d("kxd_ump", "onConsentInfoUpdateSuccess --------------------- NOT_REQUIRED");
                            cb.onJuHeSuccess("NOT_REQUIRED");
                        }else{
                            Log.d("kxd_ump", "onConsentInfoUpdateSuccess --------------------- UNKNOWN");
                            cb.onJuHeSuccess("UNKNOWN");
                        }
                    }
                },
                new c_2.a_2() {
                    @Override
                    public void onConsentInfoUpdateFailure(@NonNull e_2 formError) {
                        // Handle the error
                        Log.d("kxd_ump", "onConsentInfoUpdateFailure --------------------- "+formError.toString());
                        Log.d("kxd_ump", "onConsentInfoUpdateFailure --------------------- "+formError.a());
                        Log.d("kxd_ump", "onConsentInfoUpdateFailure --------------------- "+formError.b());
                        cb.onJuHeSuccess("fail");
                    }
                });
    }
}
