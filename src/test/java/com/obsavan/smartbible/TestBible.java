package com.obsavan.smartbible;

import android.content.Context;

/** Kept for the tests that call it; the Bible data comes from the app's own setup (BibleData). */
public final class TestBible {

    private TestBible() {
    }

    public static void install(Context context) {
        BibleData.install();
    }
}
