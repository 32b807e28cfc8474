/*
 * Fetches users/<name> with the stored access token off the UI thread. On success it saves the
 * JSON as the profile and has EditProfileActivity redraw it. On failure it logs the error, and it
 * hands over to SessionExpiredHandler only when the session has expired, so other errors leave the
 * screen unchanged.
 */
package com.zalnotra.android;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

/**
 * Loads the named user from the server, saves it and refreshes the profile screen.
 */
class GetUserTask extends AsyncTask<String, Void, Void> {

    private final EditProfileActivity activity;
    private final String token;
    private JSONObject user;
    private Exception exception;

    GetUserTask(UsernameClickListener listener) {
        this.activity = listener.activity;
        // The token is read at construction on the calling thread, not in doInBackground.
        this.token = activity.sessionStorage.getAccessToken();
    }

    @Override
    protected Void doInBackground(String... usernames) {
        try {
            user = new JSONObject(ApiClient.get(ApiConfig.getBaseUrl() + "users/" + usernames[0], token));
        } catch (Exception e) {
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // user stays null after a failure, so returning here keeps it from being saved.
        if (exception != null) {
            Log.e("gjfb.GetUser", "Failed to load user", exception);
            SessionExpiredHandler handler = new SessionExpiredHandler(activity);
            if (handler.isSessionExpired(exception)) {
                handler.handleExpiredSession();
            }
            return;
        }
        activity.sessionStorage.saveProfile(user);
        activity.showProfile();
    }
}
