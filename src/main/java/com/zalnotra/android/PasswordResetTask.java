/*
 * Posts the forgotten-password request on a background thread, then shows one dialog on the main
 * thread. The dialog shows the success text or the error's message, and the exception field passes
 * the outcome between the two threads.
 */
package com.zalnotra.android;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Asks the server for a password reset of the user name given, then tells the result.
 */
public class PasswordResetTask extends AsyncTask<String, Void, Void> {

    private final LoginActivity activity;
    private Exception exception;

    public PasswordResetTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... usernames) {
        try {
            // Only the first argument is used, so execute must be called with at least one user
            // name.
            ApiClient.post(ApiConfig.getBaseUrl() + "account/forgotpassword", null, "UserName", usernames[0]);
        } catch (Exception e) {
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (exception != null) {
            Log.e("gjfb.PasswordReset", "Password reset failed", exception);
        }
        // The same dialog appears on both paths; only its message differs.
        new AlertDialog.Builder(activity)
            .setMessage(exception == null
                    ? activity.getString(R.string.password_reset_sent)
                    : ApiClient.messageOf(exception))
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }
}
