/*
 * Exercises the email login screen: field checks in order, a wrong password, sign-in by Enter,
 * what gets saved, the no-network dialog, password-reset confirmation and the sign-up path reached
 * from login. Dialog messages are awaited because sign-in and reset run against the test server
 * and finish later.
 */
package com.zalnotra.android;

import static android.view.KeyEvent.ACTION_DOWN;
import static android.view.KeyEvent.KEYCODE_ENTER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTest {

    /**
     * Keeps polling until the latest dialog shows exactly this text, so an earlier dialog still on
     * screen does not satisfy it.
     */
    static void awaitMessage(String message) {
        await(() -> message.equals(awaitDialogMessage()));
    }

    /**
     * Sends only a key-down Enter to the field; the tests use it in place of the submit button.
     */
    static void enter(EditText field) {
        field.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_ENTER));
    }

    @Test
    public void signInChecksFieldsAndPasswordThenSavesUser() {
        LoginActivity activity = launch(LoginActivity.class);
        EditText name = activity.findViewById(R.id.login_username_edit_text), password = activity.findViewById(R.id.login_password_edit_text);
        // An empty user name is reported before the password is checked.
        activity.findViewById(R.id.login_login_button).performClick();
        awaitMessage("Please enter your user name.");
        name.setText("demo");
        activity.findViewById(R.id.login_login_button).performClick();
        awaitMessage("Please enter your password.");
        password.setText("wrong");
        activity.findViewById(R.id.login_login_button).performClick();
        awaitMessage("The user name or password is incorrect.");
        password.setText("secret123");
        // Enter on the password field submits just as the button does, and success finishes the
        // activity.
        enter(password);
        await(activity::isFinishing);
        SessionStorage session = new SessionStorage(app);
        assertEquals(SessionStorage.IdentitySource.EMAIL, session.getIdentitySource());
        assertEquals("demo", session.getUserName());
        assertFalse(session.getAccessToken().isEmpty());
        // The raw user name and password are kept under these keys; MainActivityTest writes the
        // same keys to sign in automatically at launch.
        assertEquals("demo", prefs.getString("__username_key__", null));
        assertEquals("secret123", prefs.getString("__password_key__", null));
    }

    @Test
    public void signInWithoutNetworkStopsAtItsDialog() {
        LoginActivity activity = launch(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.login_username_edit_text)).setText("demo");
        ((EditText) activity.findViewById(R.id.login_password_edit_text)).setText("secret123");
        // Removing the active network makes the login stop at the connectivity check.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.login_login_button).performClick();
        awaitMessage("Please check your Internet connection and try agian.");
        // The spinner must not be left showing when sign-in stops there.
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.login_activity_custom_spinner).getVisibility());
    }

    @Test
    public void forgotPasswordConfirmsThenTellsResult() {
        LoginActivity activity = launch(LoginActivity.class);
        EditText name = activity.findViewById(R.id.login_username_edit_text);
        // "demo" exists on the server and "nobody" does not, so one pass sees the reset-sent text
        // and the other the missing-user message.
        for (String userName : new String[] {"demo", "nobody"}) {
            name.setText(userName);
            activity.findViewById(R.id.login_forget_password_button).performClick();
            awaitMessage("Forgot your password?");
            // Confirms the dialog's question, which lets the reset request go to the server.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            awaitMessage(userName.equals("demo") ? activity.getString(R.string.password_reset_sent) : "There is no user named nobody.");
        }
    }

    @Test
    public void signUpFromLoginChecksFieldsRegistersAndSignsIn() {
        LoginActivity activity = launch(LoginActivity.class);
        activity.findViewById(R.id.login_sign_up_button).performClick();
        SignUpActivity signUp = launch(SignUpActivity.class, nextStarted(activity));
        EditText name = signUp.findViewById(R.id.sign_up_username_edit_text), password = signUp.findViewById(R.id.sign_up_password_edit_text);
        // Sign-up checks the user name, then the email, then the password, one per submit.
        signUp.findViewById(R.id.sign_up_button).performClick();
        awaitMessage("Please enter your user name.");
        name.setText("demo");
        signUp.findViewById(R.id.sign_up_button).performClick();
        awaitMessage("Please enter your email.");
        ((EditText) signUp.findViewById(R.id.sign_up_email_edit_text)).setText("n@x.io");
        enter(password);
        awaitMessage("Please enter your password.");
        password.setText("pw1");
        signUp.findViewById(R.id.sign_up_button).performClick();
        // demo is already registered, so the server rejects the name.
        awaitMessage("The user name demo is already taken.");
        name.setText("newbie");
        enter(password);
        // newbie registers, the new session holds that name, and the server record keeps the
        // email.
        await(signUp::isFinishing);
        assertEquals("newbie", new SessionStorage(app).getUserName());
        assertEquals("n@x.io", server.user("newbie").optString("Email"));
    }

    @Test
    public void touchOutsideFieldsHidesKeyboard() {
        LoginActivity activity = launch(LoginActivity.class);
        InputMethodManager inputMethodManager = activity.getSystemService(InputMethodManager.class);
        inputMethodManager.showSoftInput(activity.findViewById(R.id.login_username_edit_text), 0);
        // A down event at (1, 1) on the frame, outside the text fields, must hide the keyboard
        // that was just shown.
        activity.findViewById(R.id.login_frame).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(shadowOf(inputMethodManager).isSoftInputVisible());
    }
}
