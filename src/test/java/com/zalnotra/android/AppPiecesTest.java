/*
 * Checks small app and library pieces one at a time. It covers the cookie sync around activity
 * pauses, the install-referrer fingerprint sent once, the image dispatcher's disk-then-memory
 * path, bitmap scaling and resizing, and the launcher intent. The tests share the server, app and
 * preferences set up by AppTest.
 */
package com.zalnotra.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.IntentCompat;
import android.webkit.CookieSyncManager;

import com.app.image.BitmapReader;
import com.app.image.ImageTransforms;
import com.jalbenia.BitmapCache;
import com.jalbenia.Callback;
import com.jalbenia.ImageRequest;
import com.jalbenia.RequestDispatcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCookieSyncManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Native graphics mode makes bitmaps really compress, decode and scale, so the size assertions
 * below see real pixel sizes.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppPiecesTest extends AppTest {

    /**
     * Replaces CookieSyncManager's start and stop so that a test can see which one ran last.
     */
    @Implements(CookieSyncManager.class)
    public static class Sync extends ShadowCookieSyncManager {
        /**
         * Static, because the shadow instance is not reachable from the test; each test clears it
         * first.
         */
        static boolean syncing;

        @Implementation protected void startSync() {
            syncing = true;
        }

        @Implementation protected void stopSync() {
            syncing = false;
        }
    }

    @Test
    public void cookieSyncRunsWhileAnActivityIsResumed() {
        Sync.syncing = false;
        // setup drives the activity through resume, so LifecycleCallbacks has started the sync by
        // the time it returns.
        ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class).setup();
        assertTrue(Sync.syncing);
        controller.pause();
        assertFalse(Sync.syncing);
    }

    @Test
    public void installReferrerIsReportedOnce() throws Exception {
        // The broadcast stores the referrer; the first await waits until it can be read back from
        // preferences.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
        await(() -> "utm_source=ad".equals(ReferrerReceiver.getInstallReferrer(prefs)));
        new FingerprintReporter(app);
        // The first reporter clears "__send_fingerprint_key__" after its post, which keeps the
        // second reporter from posting again.
        await(() -> !prefs.getBoolean("__send_fingerprint_key__", true));
        new FingerprintReporter(app);
        // Gives the second reporter time to post, so a second POST would be counted below if one
        // were sent.
        Thread.sleep(300);
        assertEquals(1, Collections.frequency(server.requests(), "POST /api/fingerprint"));
    }

    @Test
    public void dispatcherDecodesSampledResourceThenServesItFromMemory() throws Exception {
        // The cache is given 1 << 20 = 1048576 as its size and the last argument returns each
        // bitmap unchanged; the same request is then dispatched twice.
        RequestDispatcher dispatcher = new RequestDispatcher(app, new BitmapCache(1 << 20), null, bitmap -> bitmap);
        ImageRequest request = new ImageRequest(R.drawable.tutorial_page_1, 10, 10);
        List<Object> got = new ArrayList<>();
        Callback callback = (bitmap, from) -> got.addAll(Arrays.asList(bitmap.getWidth() + "x" + bitmap.getHeight(), from));
        dispatcher.dispatch(request, callback);
        dispatcher.dispatch(request, callback);
        // The first dispatch decodes from DISK and the second gets the same sized bitmap from
        // MEMORY, so the first result was cached.
        assertEquals(Arrays.asList("15x25", RequestDispatcher.LoadSource.DISK, "15x25",
                RequestDispatcher.LoadSource.MEMORY), got);
    }

    @Test
    public void readerScalesToSetSizeAndResizeFitsWideImageInBox() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x40 PNG written at quality 100 and served by the content resolver at the URI below.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://pics/2");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        BitmapReader reader = new BitmapReader(app, uri);
        reader.setSize(10, 20);
        Bitmap read = reader.decode();
        Bitmap wide = ImageTransforms.apply(Bitmap.createBitmap(1000, 100, Bitmap.Config.ARGB_8888), ImageTransforms.resize(200, 200));
        // The reader returns exactly the set size of 10x20. The resize fits 1000x100 into a
        // 200x200 box by width: the scale is 200/1000 = 0.2, so the height is 100 * 0.2 = 20.
        assertEquals("10x20 200x20", read.getWidth() + "x" + read.getHeight() + " " + wide.getWidth() + "x" + wide.getHeight());
    }

    @Test
    public void launcherIntentAimsAtComponent() {
        ComponentName main = new ComponentName(app, MainActivity.class);
        Intent launch = IntentCompat.makeMainActivity(main);
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(main, launch.getComponent());
    }
}
