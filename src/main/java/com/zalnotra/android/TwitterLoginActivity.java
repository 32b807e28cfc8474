/*
 * Runs Twitter's OAuth sign-in in two background steps around a WebView. RequestTokenTask gets a
 * request token bound to CALLBACK_URL and loads the authorize page. CallbackClient then catches
 * the redirect to that URL and hands its verifier to AccessTokenTask, which trades the token and
 * verifier for an access token. Success ends the activity with RESULT_OK and the user extra, and
 * every failure goes through fail. The request token sits in a static field, so it outlives this
 * activity instance until reset clears it.
 */
package com.zalnotra.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Signs in with Twitter through OAuth in a WebView: a request token, Twitter's authorize page, the
 * callback with the verifier, then the access token. The result carries the TwitterUser under
 * the extra "com.zalnotra.android.TwitterUser". Twitter4J finds Twitter's OAuth URLs in its own
 * settings.
 */
public class TwitterLoginActivity extends Activity {

    /**
     * Sent with the token request and matched by prefix in CallbackClient, so both must use the
     * same value.
     */
    static final String CALLBACK_URL = "zalnotra://twitter-callback";

    /**
     * Set in RequestTokenTask.onPostExecute and read by AccessTokenTask; it must be set before the
     * access step runs.
     */
    private static RequestToken requestToken;

    private Twitter twitter;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.twitter_login_activity);
        // The consumer key and secret come from string resources and must be set before any token
        // request.
        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret));
        webView = (WebView) findViewById(R.id.twitter_login_web_view);
        // Set before the first load, so the callback redirect is seen by CallbackClient rather
        // than loaded by the WebView.
        webView.setWebViewClient(new CallbackClient());
        new RequestTokenTask().execute();
    }

    /**
     * Drops the stored request token, so the next sign-in starts over.
     */
    public static void reset() {
        requestToken = null;
    }

    /**
     * Also drops Twitter's web session cookies.
     */
    public static void clearSession() {
        reset();
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Does the same as clearSession: it drops the stored token and all WebView cookies.
     */
    public static void logout() {
        clearSession();
    }

    /**
     * Always logs, drops the request token, reports RESULT_CANCELED and closes the activity,
     * whatever step failed.
     */
    private void fail(Exception e) {
        Log.e("gjfb.TwitterLogin", "Twitter sign-in failed", e);
        reset();
        setResult(RESULT_CANCELED);
        finish();
    }

    private class CallbackClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load Twitter's own pages, including the authorize
            // form, as usual.
            if (!url.startsWith(CALLBACK_URL)) {
                return false;
            }
            // The verifier is read from the callback's query string; a callback without it ends
            // the sign-in as failed.
            String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
            if (verifier == null) {
                fail(null);
            } else {
                new AccessTokenTask().execute(verifier);
            }
            // True keeps the WebView from trying to load the app's callback scheme itself.
            return true;
        }
    }

    private class RequestTokenTask extends AsyncTask<Void, Void, RequestToken> {
        private TwitterException exception;

        @Override
        protected RequestToken doInBackground(Void... params) {
            try {
                return twitter.getOAuthRequestToken(CALLBACK_URL);
            } catch (TwitterException e) {
                exception = e;
                // A null token tells onPostExecute to fail with the stored exception.
                return null;
            }
        }

        @Override
        protected void onPostExecute(RequestToken token) {
            if (token == null) {
                fail(exception);
            } else {
                requestToken = token;
                // The request token is stored before the authorize page loads, so it is there when
                // the callback arrives.
                webView.loadUrl(token.getAuthorizationURL());
            }
        }
    }

    private class AccessTokenTask extends AsyncTask<String, Void, AccessToken> {
        private TwitterException exception;

        @Override
        protected AccessToken doInBackground(String... verifiers) {
            try {
                // Uses the static request token together with the verifier from the callback URL.
                return twitter.getOAuthAccessToken(requestToken, verifiers[0]);
            } catch (TwitterException e) {
                exception = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(AccessToken token) {
            if (token == null) {
                fail(exception);
                return;
            }
            // The TwitterUser wraps the access token and goes back to the caller under the extra
            // name in the class comment.
            setResult(RESULT_OK, new Intent().putExtra("com.zalnotra.android.TwitterUser", new TwitterUser(token)));
            finish();
        }
    }
}
