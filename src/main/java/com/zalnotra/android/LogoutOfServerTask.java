/*
 * Posts the logout to the server on a background thread and returns nothing. A failure is logged
 * and otherwise ignored, so the caller never learns the outcome.
 */
package com.zalnotra.android;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Tells the server that the user logged out. Failures are only logged.
 */
class LogoutOfServerTask extends AsyncTask<Void, Void, Void> {

    LogoutOfServerTask(LogoutClickListener listener) {
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            ApiClient.post(ApiConfig.getBaseUrl() + "account/logout", null);
        } catch (Exception e) {
            Log.e("gjfb.Logout", "Server logout failed", e);
        }
        return null;
    }
}
