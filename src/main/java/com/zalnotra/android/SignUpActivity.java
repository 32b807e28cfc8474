/*
 * A sign-up form: the button and the Enter key on the password field both call signUp. signUp
 * checks the three fields, posts the registration, and on success starts a LoginTask with the same
 * name and password. That task gets this activity as its context, and it closes SignUpActivity
 * after saving the user. The spinner is shown only during that sign-in, not during the
 * registration request.
 */
package com.zalnotra.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Registers a new user, then signs in with the new name and password.
 */
public class SignUpActivity extends Activity {

    private EditText usernameField;
    private EditText emailField;
    private EditText passwordField;
    private View spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up_activity);
        usernameField = (EditText) findViewById(R.id.sign_up_username_edit_text);
        emailField = (EditText) findViewById(R.id.sign_up_email_edit_text);
        passwordField = (EditText) findViewById(R.id.sign_up_password_edit_text);
        spinner = findViewById(R.id.sign_up_custom_spinner);
        // Only the password field has the Enter handler, since it is the last field of the form.
        passwordField.setOnKeyListener(new EnterKeyListener(this));
        findViewById(R.id.sign_up_button).setOnClickListener(new SignUpClickListener(this));
    }

    /**
     * Checks the fields in order and reports only the first empty one; with the user name and the
     * email both empty, only "Please enter your user name." appears. Text is taken exactly as
     * typed, so a field of spaces counts as filled.
     */
    void signUp() {
        final String username = usernameField.getText().toString();
        String email = emailField.getText().toString();
        final String password = passwordField.getText().toString();
        if (username.isEmpty()) {
            showMessage("Please enter your user name.");
        } else if (email.isEmpty()) {
            showMessage("Please enter your email.");
        } else if (password.isEmpty()) {
            showMessage("Please enter your password.");
        } else {
            // The callback ignores the registration reply and signs in right away. Passing this as
            // the context makes LoginTask finish this activity once the user is saved.
            ApiTask.post(this, ApiConfig.getBaseUrl() + "account/register",
                body -> new LoginTask(username, password, this, spinner).execute(),
                "UserName", username, "Email", email, "Password", password);
        }
    }

    /**
     * One dialog with an OK button that only dismisses it.
     */
    private void showMessage(String message) {
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show();
    }

    /**
     * Forwards a click to signUp on the owning activity.
     */
    static class SignUpClickListener implements View.OnClickListener {
        /**
         * Held strongly for as long as the button keeps the listener.
         */
        final SignUpActivity activity;

        SignUpClickListener(SignUpActivity signupActivity) {
            activity = signupActivity;
        }

        @Override
        public void onClick(View v) {
            activity.signUp();
        }
    }

    /**
     * Starts sign-up when Enter is pressed on the field.
     */
    static class EnterKeyListener implements View.OnKeyListener {
        final SignUpActivity activity;

        EnterKeyListener(SignUpActivity signupActivity) {
            activity = signupActivity;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down is handled, so one Enter press signs up once. Returning true consumes the
            // event.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                activity.signUp();
                return true;
            }
            return false;
        }
    }
}
