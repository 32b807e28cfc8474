/*
 * Runs as a single Robolectric test that boots the app against StandInServer and reports what its
 * first screen shows. start() first writes the server's root URL into the twitter4j OAuth system
 * properties, the default SharedPreferences and ApiConfig, so they are in place before any
 * activity exists. It then builds the launch intent with launchIntent, adds the parsed extras,
 * creates and resumes the activity, and drains the main looper. Finally printTexts walks the decor
 * view tree depth-first, and the same view is drawn into a bitmap that is written as a PNG before
 * the server is stopped.
 */
package com.zalnotra.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnotra.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: starts the stand-in server, points the app at it through the root_url
 * preference and launches the manifest's launcher activity (or -Dstart.activity with
 * -Dstart.extras=name=value,...) in Robolectric, as the Android launcher does. It prints the
 * texts on screen and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        System.setProperty("twitter4j.oauth.requestTokenURL", server.rootUrl() + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", server.rootUrl() + "oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", server.rootUrl() + "oauth/access_token");
        // commit() writes synchronously, so the preference is already stored when the activity
        // reads it during setup below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("root_url", server.rootUrl()).commit();
        ApiConfig.setRootUrl(server.rootUrl());

        Intent intent = launchIntent(System.getProperty("start.activity", ""));
        // An unset or empty start.extras gives one empty piece, which has no '=' and is skipped.
        // The limit of 2 keeps later '=' signs in the value, so url=a=b gives url -> "a=b". A
        // value of digits with an optional leading minus becomes an int extra, so count=3 gives 3
        // and count=x stays the string "x". A digit string beyond int range makes parseInt throw.
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            String[] pair = extra.split("=", 2);
            if (pair.length == 2) {
                if (pair[1].matches("-?\\d+")) intent.putExtra(pair[0], Integer.parseInt(pair[1]));
                else intent.putExtra(pair[0], pair[1]);
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() drives the activity through create, start, postCreate, resume and visible before
        // get() returns it.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Sixty rounds of idling with 50 ms sleeps give about three seconds for work posted to the
        // main looper, including work posted from other threads, to run before the screen is read.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + type.getSimpleName() + " against " + server.rootUrl());
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size. A zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target folder does not exist.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved to " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * The launcher's intent for the activity named, or for the manifest's launcher activity.
     */
    private static Intent launchIntent(String activity) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        if (!activity.isEmpty()) {
            // A name starting with a dot is taken relative to the app package, so ".Main" in
            // package a.b becomes a.b.Main. Any other name is used as written.
            return new Intent().setComponent(new ComponentName(pkg, activity.startsWith(".") ? pkg + activity : activity));
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // get(0) takes the first launcher activity the package manager lists, and it throws if the
        // manifest declares none.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        return android.support.v4.content.IntentCompat.makeMainActivity(new ComponentName(pkg, info.activityInfo.name));
    }

    private static void printTexts(View view) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree, so hidden
        // texts are not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
