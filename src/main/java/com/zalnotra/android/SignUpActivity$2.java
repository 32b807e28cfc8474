package com.zalnotra.android;

import android.view.KeyEvent;
import android.view.View;

/**
 * Starts sign-up when Enter is pressed on the field.
 */
class SignUpActivity$2 implements android.view.View.OnKeyListener
{
    final SignUpActivity this$0;

    SignUpActivity$2(SignUpActivity signupActivity)
    {
        this$0 = signupActivity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        // Only key-down is handled, so one Enter press signs up once. Returning true consumes the
        // event.
        if (event.getAction() == 0 && keyCode == KeyEvent.KEYCODE_ENTER)
        {
            this$0.signUp();
            return true;
        }
        return false;
    }
}
