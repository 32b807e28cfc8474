package com.zalnotra.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.EditText;

import com.facebook.Session;
import com.facebook.SessionState;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

    EditProfileActivity open() throws Exception {
        signIn();
        return launch(EditProfileActivity.class);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void showsProfileThenSavesEmailAndRotatedSquarePicture() throws Exception {
        EditProfileActivity a = open();
        for (String s : new String[] {"demo", "demo@example.com", "Signed in with Email", "Balance: $30",
                "Spent on bounties: $0", "Spent on jackpots: $0", "Spent on bonuses: $0"}) awaitText(a, s);
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        Canvas c = new Canvas(b);
        c.clipRect(200, 0, 400, 300);
        c.drawColor(Color.BLUE);
        File f = new File(app.getCacheDir(), "p.jpg");
        try (OutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        byte[] jpeg = Files.readAllBytes(f.toPath());
        Uri uri = Uri.parse("content://pics/1");
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg));
        tap(a, R.id.profile_change_picture_button);
        Intent pick = nextStarted(a);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        ((EditText) a.findViewById(R.id.profile_email)).setText("dana@new.example");
        tap(a, R.id.profile_save_button);
        await(() -> !a.sessionStorage.getProfileImage().isEmpty());
        assertEquals("dana@new.example", server.user("demo").getString("Email"));
        assertEquals("dana@new.example", a.sessionStorage.getEmail());
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap up = BitmapFactory.decodeStream(new URL(a.sessionStorage.getProfileImage()).openStream(), null, o);
        assertEquals("image/jpeg 256x256", o.outMimeType + " " + up.getWidth() + "x" + up.getHeight());
        assertTrue(Color.red(up.getPixel(100, 20)) > 200 && Color.blue(up.getPixel(100, 235)) > 200);
    }

    @Test
    public void userNameTapReloadsUserAndUnknownTokenEndsSession() throws Exception {
        EditProfileActivity a = open();
        ApiClient.post(server.rootUrl() + "api/bounties/1/spend", a.sessionStorage.getAccessToken(), "Amount", "5");
        tap(a, R.id.profile_username);
        awaitText(a, "Balance: $25");
        awaitText(a, "Spent on bounties: $5");
        prefs.edit().putString("__ACCESS_TOKEN__", "bogus").commit();
        tap(a, R.id.profile_username);
        await(() -> a.sessionStorage.getUserName().isEmpty());
        assertEquals(a.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void logoutClearsEverythingAndTellsServer() throws Exception {
        EditProfileActivity a = open();
        prefs.edit().putString("twitter_token", "t").commit();
        Session fb = new Session(app);
        Session.setActiveSession(fb);
        tap(a, R.id.profile_logout_button);
        Session.setActiveSession(null);
        assertTrue(a.isFinishing());
        assertEquals(SessionState.CLOSED, fb.getState());
        assertEquals("", a.sessionStorage.getAccessToken());
        assertFalse(prefs.contains("twitter_token"));
        await(() -> server.requests().contains("POST /api/account/logout"));
        awaitText(launch(MainActivity.class), "Add +");
    }
}
