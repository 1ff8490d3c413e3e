// Stand-in for Firebase's component event handler (obfuscated name kept).
package com.google.firebase.b;

public interface b<T> {
    // handle
    void a(a<T> event);
}
