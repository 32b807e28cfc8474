/*
 * Sends a Twitter user's access token to the server's Twitter sign-in endpoint on a background
 * thread. The caller reads the response, exception and isFailed after the task has run, because
 * the class has no onPostExecute.
 */
package com.zalnotra.android;

import android.os.AsyncTask;

import org.json.JSONObject;

import twitter4j.auth.AccessToken;

/**
 * Signs in with the Twitter user's access token. code is the user name chosen after the server
 * asked for one, null on the first try. A failure keeps the server's error body in response.
 */
public class TwitterLoginTask extends AsyncTask<Void, Void, Void> {

    final TwitterUser user;
    private final String code;
    JSONObject response;
    Exception exception;

    public TwitterLoginTask(TwitterUser user, String code) {
        this.user = user;
        this.code = code;
    }

    @Override
    protected Void doInBackground(Void... params) {
        AccessToken token = user.getAccessToken();
        try {
            // Sends the token, secret, numeric user id as text, screen name and code in one post.
            // When code is null, the username parameter is passed as null.
            response = new JSONObject(ApiClient.post(ApiConfig.getBaseUrl() + "account/external/twitter", null,
                    "token", token.getToken(), "secret", token.getTokenSecret(),
                    "userId", String.valueOf(token.getUserId()), "screenName", user.getScreenName(),
                    "username", code));
        } catch (Exception e) {
            exception = e;
            // On failure the response holds the error body taken from the exception, so a non-null
            // response does not mean success.
            response = ApiClient.errorBody(e);
        }
        return null;
    }

    /**
     * Decided by the exception alone, because response is set on both paths.
     */
    public boolean isFailed() {
        return exception != null;
    }
}
