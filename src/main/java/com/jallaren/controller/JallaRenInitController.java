package com.jallaren.controller;

import android.app.Activity;

import androidx.core.app.NotificationManagerCompat;

/** What the SDK's start reports about the device: whether the player lets the game notify (1) or not (0). */
public class JallaRenInitController {
    private static JallaRenInitController controller;

    public static JallaRenInitController instance() {
        if (controller == null) {
            controller = new JallaRenInitController();
        }
        return controller;
    }

    public int getPushStatus(Activity activity) {
        return NotificationManagerCompat.from(activity).areNotificationsEnabled() ? 1 : 0;
    }
}
