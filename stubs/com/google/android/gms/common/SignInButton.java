package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Stand-in for Google Play services' SignInButton: a Button; setStyle(buttonSize, colorScheme) sets its label and colours. */
public class SignInButton extends Button {
    public static final int SIZE_STANDARD = 0;
    public static final int SIZE_WIDE = 1;
    public static final int SIZE_ICON_ONLY = 2;
    public static final int COLOR_DARK = 0;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStyle(SIZE_STANDARD, COLOR_DARK);
    }

    public void setStyle(int buttonSize, int colorScheme) {
        // This stub draws a plain text label on a flat colour. The Play services button is a
        // FrameLayout with Google's branded look.
        setText(buttonSize == SIZE_ICON_ONLY ? "g+" : buttonSize == SIZE_WIDE ? "Sign in with Google" : "Sign in");
        boolean dark = colorScheme == COLOR_DARK;
        setBackgroundColor(dark ? 0xFFDD4B39 : 0xFFFFFFFF);
        setTextColor(dark ? 0xFFFFFFFF : 0xFF666666);
    }
}
