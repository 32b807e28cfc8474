/*
 * Runs the password sign-in off the main thread and applies the outcome on it. onPreExecute shows
 * the spinner, doInBackground posts the credentials and keeps either the parsed reply or the
 * exception, and onPostExecute hides the spinner. It then shows an error dialog, or it saves the
 * session and notifies the context. The response and exception fields carry the result between the
 * two threads, and at most one of them is set.
 */
package com.zalnotra.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import org.json.JSONObject;

/**
 * Signs in with a user name and password. On success the user is saved, the pair is kept for the
 * automatic sign-in at launch, a UserUpdateListener context is told and a sign-in screen closes.
 */
public class LoginTask extends AsyncTask<Void, Void, Void> {

    private final String username;
    private final String password;
    private final Context context;
    private final View spinner;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs on the main
     * thread after doInBackground has returned.
     */
    JSONObject response;
    Exception exception;

    public LoginTask(String username, String password, Context context, View spinner) {
        this.username = username;
        this.password = password;
        this.context = context;
        this.spinner = spinner;
    }

    @Override
    protected void onPreExecute() {
        spinner.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // An OAuth password-grant request to the root URL's "token" endpoint; the whole body
            // is parsed as one JSON object.
            response = new JSONObject(ApiClient.post(ApiConfig.getRootUrl() + "token", null,
                    "grant_type", "password", "username", username, "password", password));
        } catch (Exception e) {
            // Any failure, including a reply that is not JSON, is kept here, because the
            // background thread cannot show the dialog.
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Hidden before the branch, so the spinner goes away on failure as well as on success.
        spinner.setVisibility(View.INVISIBLE);
        if (exception != null) {
            Log.e("gjfb.LoginTask", "Login failed", exception);
            new AlertDialog.Builder(context)
                .setTitle("Login Failed")
                .setMessage(ApiClient.messageOf(exception))
                .setPositiveButton(android.R.string.ok, null)
                .show();
            // Returning here skips saving the session and the credentials.
            return;
        }
        new SessionStorage(context).saveUser(SessionStorage.IdentitySource.EMAIL, response);
        // apply writes asynchronously, so the pair may still be on its way to storage when the
        // screen closes.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("__username_key__", username)
            .putString("__password_key__", password)
            .apply();
        if (context instanceof UserUpdateListener) {
            ((UserUpdateListener) context).onUserUpdated(response);
        }
        // Both sign-in screens close once the user is saved; any other context stays open.
        if (context instanceof LoginActivity || context instanceof SignUpActivity) {
            ((Activity) context).finish();
        }
    }
}
