package com.jallaren.interfaces;

/** Result of a registration; a failure carries a code, a message and a detail. */
public interface JallaRenRegisterCallBack {
    void onSuccess(String result);

    void onFailed(String code, String message, String detail);
}
