package com.jallaren.interfaces;

import org.json.JSONObject;

/** Result of a call that answers with a JSON object; a failure carries a code, a message and a detail. */
public interface JallaRenCommonCallBack {
    void onSuccess(JSONObject result);

    void onFailed(String code, String message, String detail);
}
