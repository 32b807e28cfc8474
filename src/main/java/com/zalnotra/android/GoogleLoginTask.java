/*
 * Posts the Google token and the optional user name to the Google external-login endpoint on a
 * background thread. result and exception are read after the task has run. Because result is
 * filled on failure too, isFailed, which checks only exception, is the way to tell a failed
 * sign-in from a successful one.
 */
package com.zalnotra.android;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Signs in with the Google account name given by Google sign-in. code is the user name chosen
 * after the server asked for one, null on the first try. A failure keeps the error body in result.
 */
public class GoogleLoginTask extends AsyncTask<Void, Void, Void> {

    final LoginActivity activity;
    private final String token;
    private final String code;
    JSONObject result;
    Exception exception;

    public GoogleLoginTask(LoginActivity activity, String token, String code) {
        this.activity = activity;
        this.token = token;
        this.code = code;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            result = new JSONObject(ApiClient.post(ApiConfig.getBaseUrl() + "account/external/google", null,
                    "token", token, "username", code));
        } catch (Exception e) {
            // Set first, so isFailed reports the failure whatever errorBody puts into result.
            exception = e;
            result = ApiClient.errorBody(e);
        }
        return null;
    }

    public boolean isFailed() {
        return exception != null;
    }
}
