package com.jallaren.tools;

import android.app.Activity;
import android.widget.Toast;

/** Shows a short message to the player, on the UI thread. */
public class JallaRenToast {
    public static void showMsg(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
