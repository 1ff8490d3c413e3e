/*
 * Routes each published event to the handlers subscribed for its exact class, running each handler
 * on the executor chosen when it subscribed. Until enablePublishingAndFlushPending is called,
 * publish only queues events. That call swaps the queue out under the lock and republishes its
 * contents, and from then on publish dispatches at once. The lock on this guards handlerMap and
 * pendingEvents, while delivery itself runs outside the lock.
 */
package com.google.firebase.components;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements com.google.firebase.events.Subscriber, com.google.firebase.events.Publisher {
    /**
     * Keyed by the exact type from getType, with no supertype lookup. The inner map holds one
     * executor per handler, so subscribing the same handler again replaces its executor instead of
     * adding a second delivery.
     */
    private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.events.EventHandler<Object>, Executor>> handlerMap = new HashMap<>();
    // events published before enablePublishingAndFlushPending() runs are held here; null once they have been delivered
    private Queue<com.google.firebase.events.Event<?>> pendingEvents = new ArrayDeque<>();
    private final Executor defaultExecutor;

    EventBus(Executor executor) {
        this.defaultExecutor = executor;
    }

    /**
     * Returns the live entry set of the ConcurrentHashMap, so publish can iterate it outside the
     * lock while subscribe adds entries. A type with no subscribers gives an empty set, and the
     * event is dropped.
     */
    private synchronized Set<Map.Entry<com.google.firebase.events.EventHandler<Object>, Executor>> getHandlers(com.google.firebase.events.Event<?> event) {
        ConcurrentHashMap<com.google.firebase.events.EventHandler<Object>, Executor> handlers = this.handlerMap.get(event.getType());
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    final void enablePublishingAndFlushPending() {
        Queue<com.google.firebase.events.Event<?>> pending = null;
        // Setting the field to null under the lock makes the flush happen once; a later call finds
        // null and does nothing.
        synchronized (this) {
            if (this.pendingEvents != null) {
                pending = this.pendingEvents;
                this.pendingEvents = null;
            }
        }
        if (pending != null) {
            // The field is already null here, so publish dispatches each queued event. Another
            // thread publishing meanwhile can reach handlers before these queued events do.
            for (com.google.firebase.events.Event<?> event : pending) {
                publish(event);
            }
        }
    }

    public void publish(com.google.firebase.events.Event<?> event) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(event);
        synchronized (this) {
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        for (Map.Entry<com.google.firebase.events.EventHandler<Object>, Executor> entry : getHandlers(event)) {
            // The raw cast lets a handler typed for a supertype of the event receive it.
            entry.getValue().execute(() -> ((com.google.firebase.events.EventHandler) entry.getKey()).handle(event));
        }
    }

    @Override
    public <T> void subscribe(Class<T> type, com.google.firebase.events.EventHandler<? super T> handler) {
        subscribe(type, this.defaultExecutor, handler);
    }

    @Override
    public synchronized <T> void subscribe(Class<T> type, Executor executor, com.google.firebase.events.EventHandler<? super T> handler) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(type);
        com.google.android.gms.common.internal.Preconditions.checkNotNull(handler);
        com.google.android.gms.common.internal.Preconditions.checkNotNull(executor);
        // Creating the inner map inside this synchronized method stops two first subscribers of a
        // type from each installing their own map.
        if (!this.handlerMap.containsKey(type)) {
            this.handlerMap.put(type, new ConcurrentHashMap<>());
        }
        ((ConcurrentHashMap) this.handlerMap.get(type)).put(handler, executor);
    }
}
