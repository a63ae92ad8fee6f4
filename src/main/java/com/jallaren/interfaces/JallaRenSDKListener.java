package com.jallaren.interfaces;

/** What the game hears from the SDK: a login and the end of a payment. */
public interface JallaRenSDKListener {
    void onLoginSuccess(String userId, String token);

    void onPaySuccess();

    void onPayFailed(String code, String message, String detail);
}
