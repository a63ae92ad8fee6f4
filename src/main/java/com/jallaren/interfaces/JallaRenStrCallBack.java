package com.jallaren.interfaces;

/** Result of a call that answers with text; a failure carries a code, a message and a detail. */
public interface JallaRenStrCallBack {
    void onSuccess(String result);

    void onFailed(String code, String message, String detail);
}
