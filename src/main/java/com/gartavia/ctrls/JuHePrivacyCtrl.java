/*
 * Decides whether to show the privacy-terms screen, and ends the flow by calling the caller's
 * callback. checkJuHePrivacy stores the activity and callback, then reads the saved privacy_ok
 * flag. If the user has agreed, it copies the server texts and finishes. If not, and enable_status
 * is "1", it opens JuHePrivacyView with the data JSON. The flow then waits until the callback from
 * getJuHePrivacyCb is invoked. Every finishing path goes through checkJuHePermission, which
 * reports "no permission" without requesting anything. checkJuHePrivacy must run before the other
 * methods, because they use the activity and callback fields it sets.
 */
package com.gartavia.ctrls;

import com.jallaren.controller.JallaRenShuShuCtrl;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.gartavia.callback.JuHeCommonCb;
import com.gartavia.view.JuHePrivacyView;

import org.json.JSONObject;

public class JuHePrivacyCtrl {

    public static JuHePrivacyCtrl privacyJuHeModel;
    private Activity activity;
    private JuHeCommonCb cb;

    /**
     * Returned by getJuHePrivacyCb and rebuilt on each checkJuHePrivacy call. On success it tracks
     * agreement and finishes the flow; on failure it does nothing.
     */
    private JuHeCommonCb privacy_view_cbJuHe;

    /**
     * Copied from the server data on a successful response. Of these texts, only enable_statusJuHe
     * is read back in this class.
     */
    private String enable_statusJuHe;
    private String privacy_contentJuHe;
    private String agreement_urlJuHe;
    private String policy_urlJuHe;

    private String disable_save_messageJuHe;
    private String disable_save_hide_messageJuHe;
    private String disable_callphone_messageJuHe;
    private String disable_callphone_hide_messageJuHe;

    /**
     * Reloaded from preferences on every checkJuHePrivacy call. The default false sends a fresh
     * install down the not-agreed path.
     */
    private Boolean privacy_okJuHe=false;
    private Boolean need_request_permissionJuHe=false;

    /**
     * The preferences file and handle are shared with checkJuHePrivacy, which opens the handle
     * once and then reuses it.
     */
    private String sp_file_nameJuHe = "jh_privacy";
    private SharedPreferences sp_privacyJuHe;
    /**
     * Used only to compare against the first entry of the permissions array in
     * onRequestPermissionsResult.
     */
    private String[] imei_permissionsJuHe = {Manifest.permission.READ_PHONE_STATE};
    private String[] save_permissionsJuHe = {Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * Every path in this class ends here. It logs the target SDK, then reports "no permission"
     * through the stored callback.
     */
    private void checkJuHePermission() {
        Log.d("kxd", "targetSdkVersion = " + activity.getApplicationInfo().targetSdkVersion);
        cb.onJuHeSuccess("no permission");

    }

    /**
     * Only logs. It is reached from onActivityResult and after a storage permission result.
     */
    private void checkJuHeSavePermission() {
        Log.d("kxd", "checkJuHeSavePermission");

    }

    private void checkJuHeImeiPermission() {
        Log.d("kxd", "checkJuHeImeiPermission");
    }

    public static JuHePrivacyCtrl getInstance() {
        if (privacyJuHeModel == null) {
            privacyJuHeModel = new JuHePrivacyCtrl();
        }
        return privacyJuHeModel;
    }

    /**
     * Switches to the UI thread, tracks Terms_init and starts the privacy view with the whole data
     * JSON as the "JuHe_Privacy" extra.
     */
    private void openJuHePrivacyView(final String resStr) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JallaRenShuShuCtrl.instance().track("Terms_init",null);
                Intent intent = new Intent(activity, JuHePrivacyView.class);
                intent.putExtra("JuHe_Privacy", resStr);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Used when the user has already agreed, so the view is never opened on this path. A null or
     * failed response finishes the flow straight away.
     */
    private void requestJuHePrivacyStatus(JSONObject jsonObject, JuHeCommonCb cb) {
        if (jsonObject == null) {
            checkJuHePermission();
            return;
        }
        if (jsonObject.optBoolean("success")) {
            JSONObject data = jsonObject.optJSONObject("data");
            enable_statusJuHe = data.optString("enable_status");
            privacy_contentJuHe = data.optString("privacy_content");
            agreement_urlJuHe = data.optString("agreement_url");
            policy_urlJuHe = data.optString("policy_url");
            disable_save_messageJuHe = data.optString("disable_save_message");
            disable_save_hide_messageJuHe = data.optString("disable_save_hide_message");
            disable_callphone_messageJuHe = data.optString("disable_callphone_message");
            disable_callphone_hide_messageJuHe = data.optString("disable_callphone_hide_message");
            checkJuHePermission();
        } else {
            checkJuHePermission();
        }
    }

    /**
     * Used before the user has agreed. Only an enable_status of exactly "1" opens the view and
     * leaves the flow pending. Any other value, a failed response or a null response finishes at
     * once.
     */
    private void requestJuHePrivacyStatusWhenNotAgree(JSONObject jsonObject, JuHeCommonCb cb) {
        if (jsonObject == null) {
            checkJuHePermission();
            return;
        }
        if (jsonObject.optBoolean("success")) {
            JSONObject data = jsonObject.optJSONObject("data");
            enable_statusJuHe = data.optString("enable_status");
            privacy_contentJuHe = data.optString("privacy_content");
            agreement_urlJuHe = data.optString("agreement_url");
            policy_urlJuHe = data.optString("policy_url");
            disable_save_messageJuHe = data.optString("disable_save_message");
            disable_save_hide_messageJuHe = data.optString("disable_save_hide_message");
            disable_callphone_messageJuHe = data.optString("disable_callphone_message");
            disable_callphone_hide_messageJuHe = data.optString("disable_callphone_hide_message");
            if (enable_statusJuHe.equals("1")) {
                // The data object is serialised with toString, so the view gets the texts as one
                // JSON string.
                openJuHePrivacyView(data.toString());
            } else {
                checkJuHePermission();
            }
        } else {
            checkJuHePermission();
        }
    }

    public void checkJuHePrivacy(Activity activity, JSONObject jsonObject, JuHeCommonCb cb) {
        this.activity = activity;
        this.cb = cb;
        if (sp_privacyJuHe == null) {
            sp_privacyJuHe = activity.getSharedPreferences(sp_file_nameJuHe, Activity.MODE_PRIVATE);
        }
        // need_request_permission defaults to true when the key has never been written.
        privacy_okJuHe = sp_privacyJuHe.getBoolean("privacy_ok", false);
        need_request_permissionJuHe = sp_privacyJuHe.getBoolean("need_request_permission", true);
        privacy_view_cbJuHe = new JuHeCommonCb() {
            @Override
            public void onJuHeSuccess(String msg) {
                JallaRenShuShuCtrl.instance().track("Terms_init_agree_success",null);
                checkJuHePermission();
            }

            @Override
            public void onJuHeFail(String msg) {

            }
        };
        // The stored agreement flag alone picks the path. The server response only decides what
        // happens after that.
        if (privacy_okJuHe) {
            requestJuHePrivacyStatus(jsonObject, cb);
        } else {
            requestJuHePrivacyStatusWhenNotAgree(jsonObject, cb);
        }


    }

    public JuHeCommonCb getJuHePrivacyCb() {
        return privacy_view_cbJuHe;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        Log.d("kxd", "JuHePrivacy requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Request codes 322 and 323 lead to the storage and phone-state checks, and both of those
        // only log. Other codes are ignored.
        if (requestCode == 322) {
            checkJuHeSavePermission();
        } else if (requestCode == 323) {
            checkJuHeImeiPermission();
        }

    }

    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.e("kxd", "JuHePrivacy requestCode = " + requestCode + ", permissions.num = " + permissions.length + ", grantResults.num = " + grantResults.length);
        // Only request code 39 is handled, and only the first permission and result are examined.
        // A storage result, granted or not, moves on to the phone-state check. A phone-state
        // result reports "all permission granted" if granted and "permission not granted" if not.
        if (requestCode == 39) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (permissions[0].equals(save_permissionsJuHe[0])) {
                    Log.i("kxd", "获取到存储权限");
                    checkJuHeImeiPermission();
                }
                if (permissions[0].equals(imei_permissionsJuHe[0])) {
                    Log.i("kxd", "获取到imei权限");
                    cb.onJuHeSuccess("all permission granted");
                }
            } else {
                if (permissions[0].equals(save_permissionsJuHe[0])) {
                    checkJuHeImeiPermission();
                }
                if (permissions[0].equals(imei_permissionsJuHe[0])) {
                    cb.onJuHeSuccess("permission not granted");
                }
            }
        }
    }

}
