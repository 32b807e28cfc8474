package com.zalnotra.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.Session;
import com.zalnotra.android.SessionStorage.IdentitySource;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;

public class SocialLoginTest extends AppTest {

    void account(String name, String type) {
        shadowOf(AccountManager.get(app)).addAccount(new Account(name, type));
    }

    static void choose(LoginActivity a, String tag, String suggested) {
        UsernameInUseDialog[] d = new UsernameInUseDialog[1];
        await(() -> (d[0] = (UsernameInUseDialog) a.getFragmentManager().findFragmentByTag(tag)) != null && d[0].getView() != null);
        EditText f = d[0].getView().findViewById(R.id.username);
        assertEquals(suggested, f.getText().toString());
        f.setText("");
        d[0].getView().findViewById(R.id.ok).performClick();
        assertEquals("Username is required", f.getError());
        assertTrue(d[0].getDialog().isShowing());
        f.setText(suggested);
        d[0].getView().findViewById(R.id.ok).performClick();
        await(a::isFinishing);
    }

    void assertSaved(IdentitySource source, String name) {
        SessionStorage s = new SessionStorage(app);
        assertEquals(source, s.getIdentitySource());
        assertEquals(name, s.getUserName());
    }

    @Test
    public void facebookCancelsWithoutAccountElseChoosesNameAndSignsIn() {
        Session.setActiveSession(null);
        prefs.edit().putString("__INSTALL_REFERRER__", "ref").commit();
        LoginActivity a = launch(LoginActivity.class);
        a.findViewById(R.id.login_facebook_auth_button).performClick();
        await(() -> !Session.getActiveSession().getState().name().startsWith("OPENING"));
        assertNull(Session.getActiveSession().getAccessToken());
        account("fan", "com.facebook.auth.login");
        a.findViewById(R.id.login_facebook_auth_button).performClick();
        choose(a, "UserNameInUse", "fbfan");
        assertSaved(IdentitySource.FACEBOOK, "fbfan");
        assertEquals("fb:fan", new SessionStorage(app).getFacebookToken());
        await(() -> server.requests().contains("POST /api/fingerprint"));
    }

    @Test
    public void googleSaysUnavailableWithoutAccountElseChoosesNameAndSignsIn() {
        PackageInfo plus = new PackageInfo();
        plus.packageName = "com.google.android.apps.plus";
        shadowOf(app.getPackageManager()).installPackage(plus);
        LoginActivity a = launch(LoginActivity.class);
        a.findViewById(R.id.login_google_button).performClick();
        LoginTest.awaitMsg("Google Sign In is unavailable");
        account("gfan@gmail.com", "com.google");
        a.findViewById(R.id.login_google_button).performClick();
        choose(a, "UserNameInUser", "gfan");
        assertSaved(IdentitySource.GOOGLE, "gfan");
    }

    @Test
    public void twitterAuthorizesInWebViewThenChoosesNameAndSignsIn() throws Exception {
        LoginActivity a = launch(LoginActivity.class);
        a.findViewById(R.id.login_twitter_button).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1, r.requestCode);
        TwitterLoginActivity t = launch(TwitterLoginActivity.class, r.intent);
        WebView w = t.findViewById(R.id.twitter_login_web_view);
        await(() -> shadowOf(w).getLastLoadedUrl() != null);
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(w).getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, c.getHeaderField("Location")));
        await(t::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(shadowOf(t).getResultIntent(), 0);
        parcel.setDataPosition(0);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, parcel.readParcelable(Intent.class.getClassLoader()));
        choose(a, "UserNameInUser", "cagefan_tw");
        assertSaved(IdentitySource.TWITTER, "cagefan_tw");
        assertEquals("cagefan_tw", prefs.getString("twitter_screen_name", null));
    }
}
