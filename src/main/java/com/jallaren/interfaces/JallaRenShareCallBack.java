package com.jallaren.interfaces;

/** Result of a share; a failure carries a code, a message and a detail. */
public interface JallaRenShareCallBack {
    void onSuccess(String result);

    void onFailed(String code, String message, String detail);
}
