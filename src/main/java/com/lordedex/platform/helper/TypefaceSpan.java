/*
 * Applies a typeface and the title_size dimension to a span of text in both the measure and draw
 * passes, and turns on subpixel text. A null typeface leaves the paint untouched, size included.
 */
package com.lordedex.platform.helper;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.lordedex.platform.leonidas.mmm.R;

public class TypefaceSpan extends MetricAffectingSpan {

    private Typeface typeface;
    private Context context;

    public TypefaceSpan(Context context, Typeface typeface) {
        this.typeface = typeface;
        this.context = context;
    }

    @Override
    public void updateMeasureState(TextPaint p) {

        if (typeface != null)
        {
            p.setTypeface(typeface);
            // OR-ing the flag in keeps any flags already set on the paint.
            p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            p.setTextSize(context.getResources().getDimension(R.dimen.title_size));
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {

        if (typeface != null)
        {
            tp.setTypeface(typeface);
            tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);

            // Both passes set title_size, so the text is drawn at the size it was measured at.
            float titleSize = context.getResources().getDimension(R.dimen.title_size);
            tp.setTextSize(titleSize);

        }
    }
}
