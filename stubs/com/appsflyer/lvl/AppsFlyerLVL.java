/*
 * Stand-in for AppsFlyer's optional licence-verification add-on, which no registry serves. The
 * AppsFlyer SDK links against it; on this machine there is no licence server, so every check is
 * refused through the listener's failure.
 */
package com.appsflyer.lvl;

import android.content.Context;

public class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new Exception("licence check refused: no licence server"));
    }
}
