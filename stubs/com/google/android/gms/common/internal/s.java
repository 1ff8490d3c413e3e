// Stand-in for Play services' preconditions (obfuscated name kept).
package com.google.android.gms.common.internal;

public final class s {
    private s() {
    }

    // checkNotNull
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
