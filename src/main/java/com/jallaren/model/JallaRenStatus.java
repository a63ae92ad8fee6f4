package com.jallaren.model;

import android.app.Activity;

/**
 * The SDK's state while the game runs: the game's Activities, the logged-in account and its token,
 * how it registered, what it is bound to, the push token, and whether a refund check is under way.
 */
public class JallaRenStatus {
    private static JallaRenStatus status;

    public Activity mainActivity;
    public Activity currentActivity;
    public String pushToken;
    public String accessToken;
    public String userid;
    public String username;
    /** "游客" (guest), "邮箱" (email), "google", "facebook" or "tiktok". */
    public String sdkUserRegType;
    public boolean isRegister;
    public boolean isBindTiktok;
    public boolean isBindThirdPlatformAccount;
    public boolean is_identity;
    public boolean bShowLoginSuccessToast = true;
    public boolean isRefund;

    public static JallaRenStatus instance() {
        if (status == null) {
            status = new JallaRenStatus();
        }
        return status;
    }
}
