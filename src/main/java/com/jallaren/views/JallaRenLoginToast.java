package com.jallaren.views;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.jallaren.tools.JallaRenRes;

/** The welcome shown at the top of the game after a login. */
public class JallaRenLoginToast {
    private final Toast toast;

    public JallaRenLoginToast(Activity activity, String userName) {
        toast = Toast.makeText(activity, String.format(JallaRenRes.getString(activity, "jallaren_login_welcome"), userName), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 40);
    }

    public void show() {
        toast.show();
    }
}
