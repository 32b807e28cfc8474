package com.zalnotra.android;

import android.view.View;

/**
 * Forwards a click to signUp on the owning activity.
 */
class SignUpActivity$1 implements View.OnClickListener
{
    final SignUpActivity this$0;

    SignUpActivity$1(SignUpActivity signupActivity)
    {
        this$0 = signupActivity;
    }

    @Override
    public void onClick(View v)
    {
        this$0.signUp();
    }
}
