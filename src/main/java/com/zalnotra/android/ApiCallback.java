package com.zalnotra.android;

import org.json.JSONObject;

/**
 * Receives either the parsed JSON response or the failure.
 */
public interface ApiCallback {
    void onSuccess(JSONObject responseJson);
    void onError(Exception e);
}
