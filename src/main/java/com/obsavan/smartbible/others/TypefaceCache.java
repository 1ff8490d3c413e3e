/*
 * Keeps one Typeface per font file name in a process-wide synchronized Hashtable, loading it from
 * the assets fonts folder on first request and returning the cached instance afterwards.
 */
package com.obsavan.smartbible.others;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {
    private static final Hashtable<String, Typeface> typefaceMap = new Hashtable<>(4);

    public static Typeface getTypeface(Context context, String name) {
        Typeface typeface = typefaceMap.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            typefaceMap.put(name, typeface);
        }
        return typeface;
    }
}
