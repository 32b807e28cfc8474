/*
 * Wraps ApiClient.send in an AsyncTask. The token is read in the constructor on the calling
 * thread, the request runs in doInBackground, and the answer or the exception is kept in fields
 * for onPostExecute. get and post build a task and execute it in one call; spend adds a sign-in
 * check and a profile update on top of post. A JSONException thrown by the listener is treated
 * like a failed request.
 */
package com.zalnotra.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one server call for a screen, with the signed-in user's token, and hands the answer to
 * the listener on the main thread. A 401 goes through SessionExpiredHandler; any other failure
 * shows the server's message.
 */
class ApiTask extends AsyncTask<Void, Void, Void> {

    interface Listener {
        void onAnswer(String body) throws JSONException;
    }

    private final Activity activity;
    private final String method;
    private final String url;
    private final String contentType;
    private final byte[] body;
    private final Listener listener;
    private final String token;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs the two in that order,
     * so no locking is needed.
     */
    private String answer;
    private Exception exception;

    ApiTask(Activity activity, String method, String url, String contentType, byte[] body, Listener listener) {
        this.activity = activity;
        this.method = method;
        this.url = url;
        this.contentType = contentType;
        this.body = body;
        this.listener = listener;
        // Read once here, so a token that changes while the request runs has no effect on it.
        this.token = new SessionStorage(activity).getAccessToken();
    }

    static void get(Activity activity, String url, Listener listener) {
        new ApiTask(activity, "GET", url, null, null, listener).execute();
    }

    static void post(Activity activity, String url, Listener listener, String... namesAndValues) {
        new ApiTask(activity, "POST", url, "application/x-www-form-urlencoded",
                ApiClient.form(namesAndValues), listener).execute();
    }

    /**
     * Spends fight bucks on the item at url. Signed out, the login screen opens instead. The user
     * that the server answers goes to the activity when it is a UserUpdateListener, else it is
     * saved; then onSpent runs.
     */
    static void spend(final Activity activity, String url, int amount, final Runnable onSpent) {
        // A signed-out user is sent to sign in and no request is made, so onSpent does not run.
        if (new SessionStorage(activity).getAccessToken().isEmpty()) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            return;
        }
        // The amount goes as a single form field, for example Amount=5.
        post(activity, url, body -> {
            JSONObject user = new JSONObject(body);
            if (activity instanceof UserUpdateListener) {
                ((UserUpdateListener) activity).onUserUpdated(user);
            } else {
                new SessionStorage(activity).saveProfile(user);
            }
            onSpent.run();
        }, "Amount", String.valueOf(amount));
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            answer = ApiClient.send(method, url, token, contentType, body);
        } catch (Exception e) {
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (exception == null) {
            try {
                listener.onAnswer(answer);
                return;
            } catch (JSONException e) {
                exception = e;
            }
        }
        Log.e("gjfb.ApiTask", method + " " + url + " failed", exception);
        SessionExpiredHandler handler = new SessionExpiredHandler(activity);
        if (handler.isSessionExpired(exception)) {
            handler.handleExpiredSession();
        } else if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                .setTitle("Error")
                .setMessage(ApiClient.messageOf(exception))
                .setPositiveButton(android.R.string.ok, null)
                .show();
        }
    }
}
