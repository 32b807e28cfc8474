/*
 * Runs the Facebook, Google and Twitter sign-in paths against stubbed accounts and the test
 * server, each ending in the user-name dialog. The choose helper checks that dialog's suggested
 * name, its empty-name error and its acceptance, which finishes the login screen; assertSaved then
 * reads the stored identity source and name.
 */
package com.zalnotra.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.Session;
import com.zalnotra.android.SessionStorage.IdentitySource;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;

public class SocialLoginTest extends AppTest {

    /**
     * Adds an account of the given type to the shadow account manager, where the sign-in paths
     * look for it.
     */
    void account(String name, String type) {
        shadowOf(AccountManager.get(app)).addAccount(new Account(name, type));
    }

    static void choose(LoginActivity activity, String tag, String suggested) {
        // A one-element array lets the lambda store the dialog it finds.
        UsernameInUseDialog[] dialog = new UsernameInUseDialog[1];
        // Waits until the fragment with this tag exists and has its view; the tag must match the
        // one the code uses, which differs between providers.
        await(() -> (dialog[0] = (UsernameInUseDialog) activity.getFragmentManager().findFragmentByTag(tag)) != null && dialog[0].getView() != null);
        EditText field = dialog[0].getView().findViewById(R.id.username);
        assertEquals(suggested, field.getText().toString());
        field.setText("");
        dialog[0].getView().findViewById(R.id.ok).performClick();
        // An empty name is refused with an error and the dialog stays open.
        assertEquals("Username is required", field.getError());
        assertTrue(dialog[0].getDialog().isShowing());
        field.setText(suggested);
        dialog[0].getView().findViewById(R.id.ok).performClick();
        await(activity::isFinishing);
    }

    void assertSaved(IdentitySource source, String name) {
        SessionStorage session = new SessionStorage(app);
        assertEquals(source, session.getIdentitySource());
        assertEquals(name, session.getUserName());
    }

    @Test
    public void facebookCancelsWithoutAccountElseChoosesNameAndSignsIn() {
        Session.setActiveSession(null);
        prefs.edit().putString("__INSTALL_REFERRER__", "ref").commit();
        LoginActivity activity = launch(LoginActivity.class);
        activity.findViewById(R.id.login_facebook_auth_button).performClick();
        // Waits for the session to leave its opening states; without an account it ends with no
        // token.
        await(() -> !Session.getActiveSession().getState().name().startsWith("OPENING"));
        assertNull(Session.getActiveSession().getAccessToken());
        account("fan", "com.facebook.auth.login");
        activity.findViewById(R.id.login_facebook_auth_button).performClick();
        choose(activity, "UserNameInUse", "fbfan");
        assertSaved(IdentitySource.FACEBOOK, "fbfan");
        assertEquals("fb:fan", new SessionStorage(app).getFacebookToken());
        // An install referrer was stored before launch; after sign-in a fingerprint POST must
        // reach the server.
        await(() -> server.requests().contains("POST /api/fingerprint"));
    }

    @Test
    public void googleSaysUnavailableWithoutAccountElseChoosesNameAndSignsIn() {
        PackageInfo plus = new PackageInfo();
        plus.packageName = "com.google.android.apps.plus";
        shadowOf(app.getPackageManager()).installPackage(plus);
        LoginActivity activity = launch(LoginActivity.class);
        activity.findViewById(R.id.login_google_button).performClick();
        // With the package installed but no Google account, the button reports that sign-in is
        // unavailable.
        LoginTest.awaitMessage("Google Sign In is unavailable");
        account("gfan@gmail.com", "com.google");
        activity.findViewById(R.id.login_google_button).performClick();
        // The suggested name is the email's local part, gfan.
        choose(activity, "UserNameInUser", "gfan");
        assertSaved(IdentitySource.GOOGLE, "gfan");
    }

    @Test
    public void twitterAuthorizesInWebViewThenChoosesNameAndSignsIn() throws Exception {
        LoginActivity activity = launch(LoginActivity.class);
        activity.findViewById(R.id.login_twitter_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Twitter login is started for a result with request code 1.
        assertEquals(1, request.requestCode);
        TwitterLoginActivity twitter = launch(TwitterLoginActivity.class, request.intent);
        WebView webView = twitter.findViewById(R.id.twitter_login_web_view);
        await(() -> shadowOf(webView).getLastLoadedUrl() != null);
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header, the callback URL, can be read.
        connection.setInstanceFollowRedirects(false);
        // The web view client must intercept the callback URL, after which the activity finishes
        // with RESULT_OK.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, connection.getHeaderField("Location")));
        await(twitter::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(twitter).getResultCode());
        // The result intent goes through throughParcel before it reaches the login screen.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, throughParcel(shadowOf(twitter).getResultIntent()));
        choose(activity, "UserNameInUser", "cagefan_tw");
        assertSaved(IdentitySource.TWITTER, "cagefan_tw");
        assertEquals("cagefan_tw", prefs.getString("twitter_screen_name", null));
    }
}
