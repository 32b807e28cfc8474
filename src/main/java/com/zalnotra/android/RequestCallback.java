package com.zalnotra.android;

import org.json.JSONObject;

/**
 * Receives either the parsed JSON response or the failure.
 */
public interface RequestCallback {
    void onSuccess(JSONObject response);
    void onError(Exception e);
}
