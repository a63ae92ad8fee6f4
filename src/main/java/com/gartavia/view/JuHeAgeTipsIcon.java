/*
 * Shows the icon in a 48 dp square popup and, on a tap, opens JuHeAgeTipsPage with contentUrl. The
 * bundled icon shows at once, while a background thread downloads iconUrl and swaps the bitmap in
 * on the UI thread once it decodes. show() must be called to place the popup, and it reads the
 * Activity's current screen size.
 */
package com.gartavia.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.jallaren.tools.JallaRenRes;

import java.io.InputStream;
import java.net.URL;

/**
 * The floating age-rating icon. It shows the icon from iconUrl (the SDK icon until it is loaded)
 * at x and y, given as fractions of the screen, and a tap opens the age-tips page at contentUrl.
 */
public class JuHeAgeTipsIcon extends PopupWindow {
    private final Activity activity;
    private final Double x;
    private final Double y;

    public JuHeAgeTipsIcon(final Activity activity, final String iconUrl, final String contentUrl, Double x, Double y) {
        super(activity);
        this.activity = activity;
        this.x = x;
        this.y = y;
        // 48 dp is turned into pixels and truncated; with density 2.75 the icon is 132 px square.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        setWidth(size);
        setHeight(size);
        final ImageView icon = new ImageView(activity);
        icon.setImageResource(JallaRenRes.getDrawableId(activity, "jallaren_icon"));
        icon.setOnClickListener(v -> {
            Intent intent = new Intent(activity, JuHeAgeTipsPage.class);
            // No JUHE_AGE_FIT_FIRST_TIME extra is set, so closing a page opened from the icon
            // reports nothing to any callback.
            intent.putExtra("JUHE_AGE_FIT_URL", contentUrl);
            activity.startActivity(intent);
        });
        setContentView(icon);
        new Thread(() -> {
            try (InputStream in = new URL(iconUrl).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream gives null for data it cannot read; the bundled icon then stays.
                if (bitmap != null) {
                    activity.runOnUiThread(() -> icon.setImageBitmap(bitmap));
                }
            } catch (Exception e) {
                Log.d("kxd", "age tips icon not loaded: " + e);
            }
        }).start();
    }

    public void show() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A NaN fraction puts the icon at the edge. With x 0.9 on a screen 1080 px wide, left is
        // 972.
        int left = x.isNaN() ? 0 : (int) (x * metrics.widthPixels);
        int top = y.isNaN() ? 0 : (int) (y * metrics.heightPixels);
        showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.START, left, top);
    }
}
