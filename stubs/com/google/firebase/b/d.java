// Stand-in for Firebase's component event publisher (obfuscated name kept).
package com.google.firebase.b;

public interface d {
    // publish
    void a(a<?> event);
}
