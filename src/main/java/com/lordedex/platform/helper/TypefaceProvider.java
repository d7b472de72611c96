/*
 * Returns the typeface for app text: the platform default when the custom_font flag is false,
 * otherwise font.ttf from the assets, loaded once and kept in a cache shared by all instances.
 */
package com.lordedex.platform.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.LruCache;

import com.lordedex.platform.leonidas.mmm.R;

public class TypefaceProvider
{
    Context context;

    private static LruCache<String, Typeface> typefaceCache = new LruCache<>(12);

    /**
     * Empty hook, run by SharedTypefaceProvider after it sets context.
     */
    void init()
    {

    }

    public Typeface loadTypeface()
    {
        Typeface typeface;
        if (context.getResources().getBoolean(R.bool.custom_font) == false)
        {
            typeface = Typeface.DEFAULT;
        }
        else
        {
            try
            {
                typeface = typefaceCache.get("font");

                if (typeface == null)
                {
                    typeface = Typeface.createFromAsset(context.getAssets(), "font.ttf");
                    typefaceCache.put("font", typeface);
                }
            }
            catch (Exception e)
            {
                // A load failure falls back to the default without caching anything, so the next
                // call tries the asset again.
                e.printStackTrace();
                typeface = Typeface.DEFAULT;
            }

        }
        return typeface;
    }

}
