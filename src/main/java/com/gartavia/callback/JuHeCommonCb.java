package com.gartavia.callback;

/** Result of a consent, permission or age-tip step, as text. */
public interface JuHeCommonCb {
    void onJuHeSuccess(String msg);

    void onJuHeFail(String msg);
}
