package com.gartavia.callback;

import org.json.JSONObject;

/** The IP information the server gave, or why none came. */
public interface JuHeIpInfoCb {
    void onJuHeSuccess(JSONObject info);

    void onJuHeFail(String msg);
}
