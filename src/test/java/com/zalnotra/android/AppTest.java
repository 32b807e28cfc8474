/*
 * Base class that points the app at the local StandInServer before every test and offers helpers
 * for waiting and inspecting. pointAtStandIn starts the server once per run and sets Twitter4J's
 * OAuth URLs to it. On every test it resets the server's state and writes the root URL and the
 * tutorial flag. The await helper drives the main looper, so background task results get
 * delivered; the other waiting helpers build on it.
 */
package com.zalnotra.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnotra.server.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the app against the stand-in server: one server for the run, its state seeded anew for
 * each test; the tutorial is off unless a test turns it on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so one server serves every test in the run; only its state is reset between tests.
     */
    static StandInServer server;
    Application app;
    SharedPreferences prefs;

    @Before
    public void pointAtStandIn() throws Exception {
        if (server == null) {
            server = StandInServer.start();
            // Twitter4J reads these system properties when it builds its configuration, so they
            // are set once before any test creates a Twitter instance.
            System.setProperty("twitter4j.oauth.requestTokenURL", server.rootUrl() + "oauth/request_token");
            System.setProperty("twitter4j.oauth.authorizationURL", server.rootUrl() + "oauth/authorize");
            System.setProperty("twitter4j.oauth.accessTokenURL", server.rootUrl() + "oauth/access_token");
        }
        server.reset();
        ApiConfig.setRootUrl(server.rootUrl());
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit writes synchronously, so the root URL and the tutorial being off are stored
        // before any activity launches.
        prefs.edit().putString("root_url", server.rootUrl()).putBoolean("__show_tutorial_key__", false).commit();
    }

    /**
     * Runs the main looper, where background tasks post their results, until the condition holds.
     */
    static void await(BooleanSupplier condition) {
        // The deadline is 10000 ms, so a condition still false after about ten seconds fails the
        // test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Runs main-looper tasks due in the next 10 ms, where results posted by background
            // tasks arrive, then sleeps so background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Signs the seeded user in as the app does after a password sign-in.
     */
    JSONObject signIn() throws Exception {
        // The same password-grant post that LoginTask makes, for the user the server is seeded
        // with.
        JSONObject user = new JSONObject(ApiClient.post(server.rootUrl() + "token", null,
                "grant_type", "password", "username", "demo", "password", "secret123"));
        new SessionStorage(app).saveUser(SessionStorage.IdentitySource.EMAIL, user);
        return user;
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static String awaitDialogMessage() {
        // Waits for any dialog to appear, then reads the text of its message view.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Waits until the activity's window shows a text view with this text, and gives it.
     */
    static TextView awaitText(Activity activity, String text) {
        TextView[] found = new TextView[1];
        // found is an array so that the lambda can store the match; the decor view is searched
        // again on every poll.
        await(() -> (found[0] = findText(activity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    /**
     * Depth-first search in child order that returns the first TextView whose full text matches
     * exactly, or null.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Passes the item through a Parcel, as Android does with extras and saved state.
     */
    static <T extends Parcelable> T throughParcel(T item) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(item, 0);
        // The read position goes back to 0 before reading, otherwise the read would start after
        // the written data.
        parcel.setDataPosition(0);
        return parcel.readParcelable(item.getClass().getClassLoader());
    }

    static Intent nextStarted(Activity activity) {
        // Returns the next intent the activity started and takes it off the queue, so repeated
        // calls give later intents.
        return shadowOf(activity).getNextStartedActivity();
    }
}
