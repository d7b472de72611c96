/*
 * A TextView that, when the custom_font boolean resource is true, ignores the typeface passed to
 * setTypeface and uses font.ttf from the assets instead. The font is loaded once and kept in a
 * static cache shared by every instance.
 */
package com.lordedex.platform.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.TextView;

import com.lordedex.platform.leonidas.mmm.R;

public class CustomTextView extends TextView {
    /**
     * Only the single key "font" is ever stored, so the capacity of 12 is never reached. Because
     * the cache is static, the asset is read once for all views rather than once per view.
     */
    private static android.util.LruCache<String, Typeface> fontCache = new android.util.LruCache<>(12);

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTypeface(Typeface tf) {
        // When the flag is false, the requested typeface is passed through unchanged, null
        // included.
        if (!getResources().getBoolean(R.bool.custom_font)) {
            super.setTypeface(tf);
        } else {
            Typeface typeface = fontCache.get("font");
            if (typeface == null) {
                typeface = Typeface.createFromAsset(getContext().getAssets(), "font.ttf");
                fontCache.put("font", typeface);
            }
            super.setTypeface(typeface);
        }
    }
}
