package com.jallaren.adapters;

import android.content.Context;

/** Turns density-independent pixels into the screen's pixels, rounded to the nearest one. */
public class PixelUtil {
    public static int dipToPx(int dip, Context context) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
