package com.zalnotra.android;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTest {

    static void awaitMsg(String m) {
        await(() -> m.equals(awaitDialogMessage()));
    }

    static void enter(EditText f) {
        f.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_ENTER));
    }

    @Test
    public void signInChecksFieldsAndPasswordThenSavesUser() {
        LoginActivity a = launch(LoginActivity.class);
        EditText name = a.findViewById(R.id.login_username_edit_text), pw = a.findViewById(R.id.login_password_edit_text);
        a.findViewById(R.id.login_login_button).performClick();
        awaitMsg("Please enter your user name.");
        name.setText("demo");
        a.findViewById(R.id.login_login_button).performClick();
        awaitMsg("Please enter your password.");
        pw.setText("wrong");
        a.findViewById(R.id.login_login_button).performClick();
        awaitMsg("The user name or password is incorrect.");
        pw.setText("secret123");
        enter(pw);
        await(a::isFinishing);
        SessionStorage s = new SessionStorage(app);
        assertEquals(SessionStorage.IdentitySource.EMAIL, s.getIdentitySource());
        assertEquals("demo", s.getUserName());
        assertFalse(s.getAccessToken().isEmpty());
        assertEquals("demo", prefs.getString("__username_key__", null));
        assertEquals("secret123", prefs.getString("__password_key__", null));
    }

    @Test
    public void forgotPasswordConfirmsThenTellsResult() {
        LoginActivity a = launch(LoginActivity.class);
        EditText name = a.findViewById(R.id.login_username_edit_text);
        for (String n : new String[] {"demo", "nobody"}) {
            name.setText(n);
            a.findViewById(R.id.login_forget_password_button).performClick();
            awaitMsg("Forgot your password?");
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            awaitMsg(n.equals("demo") ? a.getString(R.string.password_reset_sent) : "There is no user named nobody.");
        }
    }

    @Test
    public void signUpFromLoginChecksFieldsRegistersAndSignsIn() {
        LoginActivity a = launch(LoginActivity.class);
        a.findViewById(R.id.login_sign_up_button).performClick();
        SignUpActivity s = launch(SignUpActivity.class, nextStarted(a));
        EditText name = s.findViewById(R.id.sign_up_username_edit_text), pw = s.findViewById(R.id.sign_up_password_edit_text);
        s.findViewById(R.id.sign_up_button).performClick();
        awaitMsg("Please enter your user name.");
        name.setText("demo");
        s.findViewById(R.id.sign_up_button).performClick();
        awaitMsg("Please enter your email.");
        ((EditText) s.findViewById(R.id.sign_up_email_edit_text)).setText("n@x.io");
        enter(pw);
        awaitMsg("Please enter your password.");
        pw.setText("pw1");
        s.findViewById(R.id.sign_up_button).performClick();
        awaitMsg("The user name demo is already taken.");
        name.setText("newbie");
        enter(pw);
        await(s::isFinishing);
        assertEquals("newbie", new SessionStorage(app).getUserName());
        assertEquals("n@x.io", server.user("newbie").optString("Email"));
    }

    @Test
    public void touchOutsideFieldsHidesKeyboard() {
        LoginActivity a = launch(LoginActivity.class);
        InputMethodManager imm = a.getSystemService(InputMethodManager.class);
        imm.showSoftInput(a.findViewById(R.id.login_username_edit_text), 0);
        a.findViewById(R.id.login_frame).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
