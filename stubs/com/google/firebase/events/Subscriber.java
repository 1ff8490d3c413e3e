// Stand-in for Firebase's component event subscriber.
package com.google.firebase.events;

import java.util.concurrent.Executor;

public interface Subscriber {
    <T> void subscribe(Class<T> type, EventHandler<? super T> handler);

    // subscribe on an executor
    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);
}
