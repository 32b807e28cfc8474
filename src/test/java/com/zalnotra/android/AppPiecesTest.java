package com.zalnotra.android;

import static org.junit.Assert.*;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.a.a_2;
import android.webkit.CookieSyncManager;

import com.jalbenia.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowCookieSyncManager;

import java.util.*;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppPiecesTest extends AppTest {

    @Implements(CookieSyncManager.class)
    public static class Sync extends ShadowCookieSyncManager {
        static boolean on;

        @Implementation protected void startSync() {
            on = true;
        }

        @Implementation protected void stopSync() {
            on = false;
        }
    }

    @Test
    public void cookieSyncRunsWhileAnActivityIsResumed() {
        Sync.on = false;
        ActivityController<EditProfileActivity> c = Robolectric.buildActivity(EditProfileActivity.class).setup();
        assertTrue(Sync.on);
        c.pause();
        assertFalse(Sync.on);
    }

    @Test
    public void installReferrerIsReportedOnce() throws Exception {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
        await(() -> "utm_source=ad".equals(ReferrerReceiver.getInstallReferrer(prefs)));
        new FingerprintReporter(app);
        await(() -> !prefs.getBoolean("__send_fingerprint_key__", true));
        new FingerprintReporter(app);
        Thread.sleep(300);
        assertEquals(1, Collections.frequency(server.requests(), "POST /api/fingerprint"));
    }

    @Test
    public void dispatcherDecodesSampledResourceThenServesItFromMemory() throws Exception {
        RequestDispatcher d = new RequestDispatcher(app, new BitmapCache(1 << 20), null, b -> b);
        ImageRequest r = new ImageRequest(R.drawable.tutorial_page_1, 10, 10);
        List<Object> got = new ArrayList<>();
        Callback cb = (b, from) -> got.addAll(Arrays.asList(b.getWidth() + "x" + b.getHeight(), from));
        d.dispatch(r, cb);
        d.dispatch(r, cb);
        assertEquals(Arrays.asList("15x25", RequestDispatcher.LoadSource.DISK, "15x25",
                RequestDispatcher.LoadSource.MEMORY), got);
    }

    @Test
    public void launcherIntentAimsAtComponent() {
        ComponentName main = new ComponentName(app, MainActivity.class);
        Intent i = a_2.a(main);
        assertEquals(Intent.ACTION_MAIN, i.getAction());
        assertTrue(i.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(main, i.getComponent());
    }
}
