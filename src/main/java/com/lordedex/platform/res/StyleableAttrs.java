/*
 * Gives the generated MyEditText styleable array a name under com.lordedex.platform.res. Each
 * attribute's position in the array is the index TypedArray reads it at.
 */
package com.lordedex.platform.res;

import com.lordedex.platform.leonidas.mmm.R;

/**
 * Attribute sets read by the app's custom views.
 */
public final class StyleableAttrs {

    /**
     * MyEditText's attributes, declared in this order in the MyEditText styleable: 0 hint,
     * 1 required, 2 error message, 3 minimum length, 4 maximum length, 5 exact length,
     * 6 validation type (0 email, 1 digits, 2 letters, 3 URL).
     */
    public static final int[] MyEditText = R.styleable.MyEditText;

    private StyleableAttrs() {
    }
}
