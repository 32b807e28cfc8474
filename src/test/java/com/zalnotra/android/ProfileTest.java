/*
 * Tests the profile screen with a signed-in user: the shown fields, saving a new email with a
 * picked picture, an unknown identity label, reloading by tapping the name, an unaccepted token
 * ending the session, and logout clearing local and server state. Native graphics mode makes
 * bitmaps really draw, compress and decode, which the picture checks need.
 */
package com.zalnotra.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.EditText;

import com.facebook.Session;
import com.facebook.SessionState;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

    /**
     * Signs in before launch, since the screen reads the stored session.
     */
    EditProfileActivity open() throws Exception {
        signIn();
        return launch(EditProfileActivity.class);
    }

    static void tap(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
    }

    @Test
    public void showsProfileThenSavesEmailAndRotatedSquarePicture() throws Exception {
        EditProfileActivity activity = open();
        for (String text : new String[] {"demo", "demo@example.com", "Signed in with Email", "Balance: $30",
                "Spent on bounties: $0", "Spent on jackpots: $0", "Spent on bonuses: $0"}) awaitText(activity, text);
        // A 400x300 image, red on the left half and blue on the right, so rotation and cropping
        // can be checked by color.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Canvas canvas = new Canvas(picture);
        canvas.clipRect(200, 0, 400, 300);
        canvas.drawColor(Color.BLUE);
        File file = new File(app.getCacheDir(), "p.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // EXIF orientation 6 marks the image as needing a 90-degree clockwise turn.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        byte[] jpeg = Files.readAllBytes(file.toPath());
        Uri uri = Uri.parse("content://pics/1");
        // The picker's returned URI resolves to these bytes when the activity opens it.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg));
        tap(activity, R.id.profile_change_picture_button);
        Intent pick = nextStarted(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Hands the picker result back as if a picture had been chosen.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        ((EditText) activity.findViewById(R.id.profile_email)).setText("dana@new.example");
        tap(activity, R.id.profile_save_button);
        // Waits for the stored profile image URL to become non-empty, the sign that saving
        // finished.
        await(() -> !activity.sessionStorage.getProfileImage().isEmpty());
        assertEquals("dana@new.example", server.user("demo").getString("Email"));
        assertEquals("dana@new.example", activity.sessionStorage.getEmail());
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(activity.sessionStorage.getProfileImage()).openStream(), null, options);
        assertEquals("image/jpeg 256x256", options.outMimeType + " " + uploaded.getWidth() + "x" + uploaded.getHeight());
        // Turned clockwise, the red left half ends on top and the blue on the bottom, so in the
        // 256x256 upload a pixel at y 20 is red and one at y 235 is blue.
        assertTrue(Color.red(uploaded.getPixel(100, 20)) > 200 && Color.blue(uploaded.getPixel(100, 235)) > 200);
    }

    @Test
    public void storedIdentityLabelReadsAsNone() throws Exception {
        signIn();
        // An identity value the app does not recognize is shown as None.
        prefs.edit().putString("IdentitySource", "Google+").commit();
        awaitText(launch(EditProfileActivity.class), "Signed in with None");
    }

    @Test
    public void userNameTapReloadsUserAndUnknownTokenEndsSession() throws Exception {
        EditProfileActivity activity = open();
        // Spends 5 outside the screen so that only a reload can show it: 30 - 5 gives $25, with $5
        // spent on bounties.
        ApiClient.post(server.rootUrl() + "api/bounties/1/spend", activity.sessionStorage.getAccessToken(), "Amount", "5");
        tap(activity, R.id.profile_username);
        awaitText(activity, "Balance: $25");
        awaitText(activity, "Spent on bounties: $5");
        // A token the server does not accept must clear the session, show the expired toast and
        // open login.
        prefs.edit().putString("__ACCESS_TOKEN__", "bogus").commit();
        tap(activity, R.id.profile_username);
        await(() -> activity.sessionStorage.getUserName().isEmpty());
        assertEquals(activity.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void logoutClearsEverythingAndTellsServer() throws Exception {
        EditProfileActivity activity = open();
        prefs.edit().putString("twitter_token", "t").commit();
        Session facebook = new Session(app);
        Session.setActiveSession(facebook);
        tap(activity, R.id.profile_logout_button);
        // Clears the active session once logout has run; the kept reference still shows that it
        // was closed.
        Session.setActiveSession(null);
        assertTrue(activity.isFinishing());
        assertEquals(SessionState.CLOSED, facebook.getState());
        assertEquals("", activity.sessionStorage.getAccessToken());
        assertFalse(prefs.contains("twitter_token"));
        await(() -> server.requests().contains("POST /api/account/logout"));
        // The main screen shows "Add +" again, meaning nobody is signed in.
        awaitText(launch(MainActivity.class), "Add +");
    }
}
