package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Stand-in for Google Play services' SignInButton: a Button; a(size, colorScheme) sets its label and colours. */
public class SignInButton extends Button {
    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        a(0, 0);
    }

    /** size: 0 standard, 1 wide, 2 icon only; colorScheme: 0 dark, 1 light. */
    public void a(int size, int colorScheme) {
        setText(size == 2 ? "g+" : size == 1 ? "Sign in with Google" : "Sign in");
        boolean dark = colorScheme == 0;
        setBackgroundColor(dark ? 0xFFDD4B39 : 0xFFFFFFFF);
        setTextColor(dark ? 0xFFFFFFFF : 0xFF666666);
    }
}
