package com.jallaren.interfaces;

/** Told once that a step is over, with a word on how it ended ("success", "error"). */
public interface JallaRenCallBack {
    void finish(String result);
}
