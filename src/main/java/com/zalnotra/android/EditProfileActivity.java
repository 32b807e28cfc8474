/*
 * Shows the profile cached in SessionStorage and lets the user edit the email and pick a new
 * picture. A picked image is decoded, passed through crop-to-square, 256 by 256 resize and rotate
 * transforms, and kept as JPEG bytes until saveProfile sends it with the email as
 * multipart/form-data. The server's answer replaces the cached profile and the screen is redrawn
 * from it. The save, logout and user-name clicks go to separate listener classes.
 */
package com.zalnotra.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.multipart.BodyPart;
import app.net.multipart.MultipartMode;
import app.net.multipart.MultipartWriter;
import app.net.multipart.part.ByteArrayPart;
import app.net.multipart.part.StringPart;

import com.app.image.BitmapReader;
import com.app.image.ImageTransforms;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The signed-in user's profile: shows it, lets the email and picture change and be saved, reloads
 * it by user name and logs out.
 */
public class EditProfileActivity extends Activity {

    /**
     * Identifies the picker's result in onActivityResult, which ignores any other request code.
     */
    private static final int PICK_PICTURE_REQUEST_CODE = 2;
    private static final int PICTURE_SIZE = 256;

    SessionStorage sessionStorage;
    /**
     * JPEG bytes of the last picked picture; null until a pick and again after a successful save,
     * so a later save does not send it a second time.
     */
    private byte[] picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_activity);
        sessionStorage = new SessionStorage(this);
        findViewById(R.id.profile_username).setOnClickListener(new UsernameClickListener(this));
        findViewById(R.id.profile_save_button).setOnClickListener(new EditProfileClickListener(this));
        findViewById(R.id.profile_logout_button).setOnClickListener(new LogoutClickListener(this));
        findViewById(R.id.profile_change_picture_button).setOnClickListener(v ->
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE_REQUEST_CODE));
        showProfile();
    }

    /**
     * Every value comes from SessionStorage, not from the views, so a call also throws away
     * unsaved edits to the email field.
     */
    void showProfile() {
        ((TextView) findViewById(R.id.profile_username)).setText(sessionStorage.getUserName());
        ((EditText) findViewById(R.id.profile_email)).setText(sessionStorage.getEmail());
        ((TextView) findViewById(R.id.profile_identity_source))
            .setText(getString(R.string.signed_in_with, sessionStorage.getIdentitySource()));
        ((TextView) findViewById(R.id.profile_balance)).setText(getString(R.string.balance, sessionStorage.getBalance()));
        ((TextView) findViewById(R.id.profile_bounty_spent))
            .setText(getString(R.string.bounty_spent, sessionStorage.getBountyAmountSpent()));
        ((TextView) findViewById(R.id.profile_jackpot_spent))
            .setText(getString(R.string.jackpot_spent, sessionStorage.getJackpotAmountSpent()));
        ((TextView) findViewById(R.id.profile_bonus_spent))
            .setText(getString(R.string.bonus_spent, sessionStorage.getBonusAmountSpent()));
        // An empty image address means none is stored, so the view keeps its current image.
        if (!sessionStorage.getProfileImage().isEmpty()) {
            Picasso.with(this).load(sessionStorage.getProfileImage()).into((ImageView) findViewById(R.id.profile_picture));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request or a missing result leaves the current picture as it
        // was.
        if (requestCode != PICK_PICTURE_REQUEST_CODE || resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            BitmapReader reader = new BitmapReader(this, data.getData());
            Bitmap bitmap = ImageTransforms.apply(reader.decode(),
                    ImageTransforms.cropToSquare(),
                    ImageTransforms.resize(PICTURE_SIZE, PICTURE_SIZE),
                    ImageTransforms.rotate(reader.getOrientation()));
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // Quality 90 of 100; the compressed bytes stay in memory until a save sends them.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            picture = jpeg.toByteArray();
            ((ImageView) findViewById(R.id.profile_picture)).setImageBitmap(bitmap);
        } catch (IOException e) {
            // After a read failure, picture keeps its previous value, so a save sends the earlier
            // pick or no picture.
            Log.e("gjfb.EditProfile", "Failed to read the picture", e);
        }
    }

    /**
     * Sends the email and the new picture, if one was picked, as multipart/form-data.
     */
    void saveProfile() {
        // The millisecond time makes it unlikely that the boundary occurs inside a part; the same
        // string has to go both to the writer and to the Content-Type header below.
        String boundary = "----ZalnoTraBoundary" + System.currentTimeMillis();
        MultipartWriter writer = new MultipartWriter("form-data", null, boundary, MultipartMode.BROWSER_COMPATIBLE);
        // The email is always sent, even when it is unchanged or empty.
        writer.addPart(new BodyPart("Email", new StringPart(((EditText) findViewById(R.id.profile_email)).getText().toString())));
        if (picture != null) {
            writer.addPart(new BodyPart("ProfileImage", new ByteArrayPart(picture, "image/jpeg", "profile.jpg")));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            writer.writeTo(body);
        } catch (IOException e) {
            // The target is in memory, so an IOException here comes from writing the parts; it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // Built directly instead of through ApiTask.post because the body is multipart, not
        // url-encoded; failures still get ApiTask's usual error or session handling.
        new ApiTask(this, "POST", ApiConfig.getBaseUrl() + "account/profile",
                "multipart/form-data; boundary=" + boundary, body.toByteArray(), answer -> {
            sessionStorage.saveProfile(new JSONObject(answer));
            // Cleared only after success, so a failed save keeps the picture for another try.
            picture = null;
            showProfile();
        }).execute();
    }
}
