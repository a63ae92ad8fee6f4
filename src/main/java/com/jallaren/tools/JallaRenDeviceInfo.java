package com.jallaren.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device id sent to the backend with each login, register and order. initADID, from the
 * Application, fixes it once: the Android id, or where the device has none a random id kept in
 * SharedPreferences, so that it stays the same across starts.
 */
public class JallaRenDeviceInfo {
    private static final String sp_file_name = "jallaren_device";
    private static String deviceId;

    public static void initADID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(sp_file_name, Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.isEmpty()) {
                id = UUID.randomUUID().toString();
            }
            sp.edit().putString("device_id", id).apply();
        }
        deviceId = id;
    }

    public static String getDeviceID(Context context) {
        if (deviceId == null) {
            initADID(context.getApplicationContext());
        }
        return deviceId;
    }
}
