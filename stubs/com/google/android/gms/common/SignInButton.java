// Stand-in for Google Play services' com.google.android.gms.common.SignInButton (the Play services
// host is absent here): a plain button labelled for Google sign-in; size and colour scheme pick
// its text size and colours.
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.android.gms.common.api.Scope;

public final class SignInButton extends Button {

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Google");
    }

    /** 0 standard, 1 wide, 2 icon only (shown as a "G"). */
    public void setSize(int buttonSize) {
        setText(buttonSize == 2 ? "G" : "Sign in with Google");
        setTextSize(buttonSize == 1 ? 16 : 14);
    }

    /** 0 dark (blue with white text), 1 light (white with dark text). */
    public void setColorScheme(int colorScheme) {
        // Any scheme other than 0 gives the light look here, including Play services' automatic
        // scheme 2.
        setBackgroundColor(colorScheme == 0 ? Color.rgb(0x42, 0x85, 0xF4) : Color.WHITE);
        setTextColor(colorScheme == 0 ? Color.WHITE : Color.DKGRAY);
    }

    /** The button's look does not depend on the scopes. */
    public void setScopes(Scope[] scopes) {
    }
}
