// Stand-in for Firebase's component event subscriber (obfuscated name kept).
package com.google.firebase.b;

import java.util.concurrent.Executor;

public interface c {
    // subscribe
    <T> void a(Class<T> type, b<? super T> handler);

    // subscribe on an executor
    <T> void a(Class<T> type, Executor executor, b<? super T> handler);
}
