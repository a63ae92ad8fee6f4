/*
 * Shows a floating age-rating icon from a server response and, on the app's first launch, may also
 * open a full age-tips page. showJuHeAgeTipsIcon stores the caller's callback and copies the URLs,
 * position and first-launch flag from the response. Then, on the UI thread, it creates or reuses
 * the icon and either opens the page or reports success right away. The first-launch marker lives
 * in SharedPreferences and is cleared the first time it is read. getJuHeAgeFitCb returns the
 * stored callback so other code can call it later.
 */
package com.gartavia.ctrls;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.view.JuHeAgeTipsIcon;
import com.gartavia.view.JuHeAgeTipsPage;

import org.json.JSONObject;

public class JuHeAgeTipsCtrl {

    public static JuHeAgeTipsCtrl ageTipsJuHeModel;
    private JuHeAgeTipsIcon ageTipsJuHeIcon = null;
    private String iconJuHeUrl;
    private String contentJuHeUrl;
    private Double x;
    private Double y;
    private boolean enable_aat_firstJuHe;
    private JuHeCommonCb cb;

    /**
     * Returns true only on the first call for this install's stored preferences. It writes
     * FIRST_OPEN=false with a synchronous commit before returning, so every later call returns
     * false, even after a restart.
     */
    private boolean checkIsFirstOpenJuHeApp(Activity context) {
        SharedPreferences sp = context.getSharedPreferences("SJJH_AGE_FIT_STATUS", Activity.MODE_PRIVATE);
        Log.e("kxd", "SJJH_AGE_FIT_STATUS, FIRST_OPEN : " + sp.getBoolean("FIRST_OPEN", true));
        if (sp.getBoolean("FIRST_OPEN", true)) {
            sp.edit().putBoolean("FIRST_OPEN", false).commit();
            return true;
        }
        return false;
    }

    public static JuHeAgeTipsCtrl instance() {
        if (ageTipsJuHeModel == null) {
            ageTipsJuHeModel = new JuHeAgeTipsCtrl();
        }
        return ageTipsJuHeModel;
    }

    /**
     * Starts JuHeAgeTipsPage with the content URL and a first-time flag in its extras.
     * overridePendingTransition(0, 0) removes the switch animation.
     */
    private void showJuHeAgeTipsPageFirstTime(final Activity activity, final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("JUHE_AGE_FIT_URL", url);
                bundle.putBoolean("JUHE_AGE_FIT_FIRST_TIME", true);
                intent.putExtras(bundle);
                intent.setClass(activity, JuHeAgeTipsPage.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        });
    }

    public JuHeCommonCb getJuHeAgeFitCb() {
        return cb;
    }

    public void hideJuHeAgeTipsIcon(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses the icon only if it is showing. The reference is then dropped so that
                // the next show call builds a fresh icon.
                if (ageTipsJuHeIcon != null) {
                    if (ageTipsJuHeIcon.isShowing()) {
                        ageTipsJuHeIcon.dismiss();
                    }
                    ageTipsJuHeIcon = null;
                }
            }
        });
    }

    /**
     * Every path calls cb.onJuHeSuccess("") except the one that opens the page; on that path the
     * callback is only stored in the field.
     */
    public void showJuHeAgeTipsIcon(final Activity activity, JSONObject jsonObject, final JuHeCommonCb cb) {
        this.cb = cb;
        if (jsonObject.optBoolean("success")) {
            JSONObject data = jsonObject.optJSONObject("data");
            iconJuHeUrl = data.optString("icon");
            contentJuHeUrl = data.optString("content_url");
            x = data.optDouble("pos_x");
            y = data.optDouble("pos_y");
            enable_aat_firstJuHe = data.optBoolean("enable_aat_first");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An existing icon is reused, so URLs and positions from later responses are
                    // ignored until hideJuHeAgeTipsIcon clears it.
                    if (ageTipsJuHeIcon == null) {
                        ageTipsJuHeIcon = new JuHeAgeTipsIcon(activity, iconJuHeUrl, contentJuHeUrl, x, y);
                    }
                    if (!ageTipsJuHeIcon.isShowing()) {
                        ageTipsJuHeIcon.show();
                    }
                    // On first launch with enable_aat_first true, the page opens and the callback
                    // is not called here. On first launch with the flag false, or on any later
                    // launch, success is reported at once. The check uses up the first-launch
                    // marker even when the flag is false.
                    if (checkIsFirstOpenJuHeApp(activity)) {
                        if (enable_aat_firstJuHe) {
                            showJuHeAgeTipsPageFirstTime(activity, contentJuHeUrl);
                        } else {
                            cb.onJuHeSuccess("");
                        }
                    } else {
                        cb.onJuHeSuccess("");
                    }
                }
            });
        } else {
            // A failed response skips the icon and reports success with an empty string, on the
            // caller's thread rather than the UI thread.
            cb.onJuHeSuccess("");
        }
    }
}
