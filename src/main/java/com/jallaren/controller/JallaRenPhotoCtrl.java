/*
 * Stores a yes/no photo-sync choice in a private SharedPreferences file and asks the user for it
 * once. startProcess is the entry point. If the key already exists, it reports the stored choice
 * to the listener straight away. Otherwise it shows a dialog whose buttons first write the choice
 * and then call the listener, so later calls skip the dialog. The singleton holds no fields of its
 * own; all shared state lives in the preferences file.
 */
package com.jallaren.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.jallaren.interfaces.JallaRenPhotoListener;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenRes;

public class JallaRenPhotoCtrl {
    /**
     * Created on the first instance() call and reused after that.
     */
    public static JallaRenPhotoCtrl ctrl;
    private static final String sp_file_name = "jallaren_photo";
    private static final String key_allow_sync_photo = "allow_sync_photo";

    /**
     * Removes every entry in the file, including the choice, so the next startProcess shows the
     * dialog again; apply() writes in the background.
     */
    private void clearPhotoSp(Activity activity) {
        SharedPreferences.Editor sp_editor = activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE).edit();
        sp_editor.clear();
        sp_editor.apply();
    }

    public static JallaRenPhotoCtrl instance() {
        if (ctrl == null) {
            ctrl = new JallaRenPhotoCtrl();
        }

        return ctrl;
    }

    private void setAllowSyncPhoto(Activity activity, boolean allow) {
        SharedPreferences sp_photo = activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp_photo.edit();
        // commit() writes synchronously, so the key exists before the listener runs and any later
        // startProcess reads the stored answer.
        editor.putBoolean(key_allow_sync_photo, allow).commit();
    }

    /**
     * The key's presence, not its value, shows whether the user has answered; a stored false still
     * counts as answered.
     */
    private boolean checkAllowSyncPhotoKeyExist(Activity activity) {
        SharedPreferences sp_photo = activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        if (sp_photo.contains(key_allow_sync_photo)) {
            return true;
        }

        return false;
    }

    private boolean isAllowSyncPhoto(Activity activity) {
        SharedPreferences sp_photo = activity.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        if (sp_photo == null) {
            return false;
        }

        // The log uses a default of true and the check below uses false, but startProcess calls
        // this only after the key is known to exist, so both read the stored value.
        Log.e("kxd", sp_file_name + ", " + key_allow_sync_photo + " : " + sp_photo.getBoolean(key_allow_sync_photo, true));
        // If the key is missing, this reads as not allowed.
        if (sp_photo.getBoolean(key_allow_sync_photo, false)) {
            return true;
        }

        return false;
    }

    public void startProcess(Activity activity, JallaRenPhotoListener listener) {
        if (checkAllowSyncPhotoKeyExist(activity)) {
            Log.d("kxd", "sp文件中存在" + key_allow_sync_photo + "，说明进行过授权操作，直接检查是否允许同步相册");
            if (isAllowSyncPhoto(activity)) {
                Log.d("kxd", "允许同步相册");
                listener.agreeSavePhoto();
            } else {
                Log.d("kxd", "不允许同步相册");
                listener.refuseSavePhoto();
            }

            // Returns so that a user who has already answered never sees the dialog again.
            return;
        }

        Log.d("kxd", "sp文件中不存在" + key_allow_sync_photo + "，说明是首次注册，需要弹出授权框");
        String appName = JallaRenAppInfo.getAppName(activity);
        // The jallaren_photo_tips resource is a format string whose placeholder receives the app
        // name.
        String tipString = String.format(JallaRenRes.getString(activity, "jallaren_photo_tips"), appName);
        AlertDialog.Builder gameMsg = new AlertDialog.Builder(activity);
        gameMsg.setTitle(JallaRenRes.getString(activity, "jallaren_storage_title"));
        gameMsg.setMessage(tipString);
        // The user cannot dismiss the dialog without choosing; dismissing would leave no stored
        // key and no listener call.
        gameMsg.setCancelable(false);

        gameMsg.setPositiveButton(JallaRenRes.getString(activity, "jallaren_photo_allow"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setAllowSyncPhoto(activity, true);
                listener.agreeSavePhoto();
            }
        });
        gameMsg.setNegativeButton(JallaRenRes.getString(activity, "jallaren_photo_refuse"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setAllowSyncPhoto(activity, false);
                listener.refuseSavePhoto();
            }
        });
        // The listener is called only from a button handler, so callers must continue their work
        // inside the listener. Showing the dialog needs the UI thread.
        gameMsg.create().show();
    }
}
