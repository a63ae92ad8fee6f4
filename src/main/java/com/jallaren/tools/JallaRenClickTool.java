/*
 * Binds click listeners that drop repeated taps within 1500 ms. lastClickTime is one static field
 * shared by every bound view, so a tap on one button also blocks taps on any other throttled
 * button during that window.
 */
package com.jallaren.tools;

import android.util.Log;
import android.view.View;

/**
 * Button点击事件防止短时间内多次触发
 */
public class JallaRenClickTool {

    private static long lastClickTime;
    private static final long THRESHOLD = 1500L;

    public static void bind(View view, Runnable runnable) {
        view.setOnClickListener(v -> {
            if (!isFastClick()) {
                runnable.run();
            }
        });
    }

    public static void bind(View view, Runnable action, boolean needDuration) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (needDuration) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime > THRESHOLD) {
                        lastClickTime = currentTime;
                        action.run();
                    } else {
                        Log.d("kxd","click too fast");
                    }
                } else {
                    // With needDuration false, the action always runs and lastClickTime is left
                    // untouched.
                    action.run();
                }
            }
        });
    }

    public static boolean isFastClick(){
        long currentTime = System.currentTimeMillis();
        // Exactly 1500 ms counts as too fast in both paths. With the last accepted tap at 10000, a
        // tap at 11500 is dropped and one at 11501 runs. Dropped taps do not move lastClickTime.
        if (currentTime - lastClickTime <= THRESHOLD) {
            Log.d("kxd","click too fast");
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
}
