/*
 * Posts the Facebook token and the optional user name to the external-login endpoint on a
 * background thread and leaves the outcome in fields for the caller to read once the task has run.
 * Because response is filled on success and on failure alike, isFailed, which checks only
 * exception, is how a caller tells the two apart.
 */
package com.zalnotra.android;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Signs in with a Facebook token. code is the user name chosen after the server asked for one,
 * null on the first try. A failure keeps the server's error body in response.
 */
public class FacebookLoginTask extends AsyncTask<Void, Void, Void> {

    final String token;
    private final String code;
    JSONObject response;
    Exception exception;

    public FacebookLoginTask(String token) {
        this(token, null);
    }

    public FacebookLoginTask(String token, String code) {
        this.token = token;
        this.code = code;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            response = new JSONObject(ApiClient.post(ApiConfig.getBaseUrl() + "account/external/facebook", null,
                    "token", token, "username", code));
        } catch (Exception e) {
            // Set first, so isFailed reports the failure whatever errorBody puts into response.
            exception = e;
            response = ApiClient.errorBody(e);
        }
        return null;
    }

    public boolean isFailed() {
        return exception != null;
    }
}
