// Stand-in for Firebase's component event (obfuscated name kept).
package com.google.firebase.b;

public class a<T> {
    private final Class<T> type;

    public a(Class<T> type) {
        this.type = type;
    }

    // getType
    public Class<T> a() {
        return type;
    }
}
