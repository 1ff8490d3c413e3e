package com.google.firebase.components;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class o implements com.google.firebase.b.c, com.google.firebase.b.d {
    private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.b.b<Object>, Executor>> a = new HashMap<>();
    // events published before a() runs are held here; null once they have been delivered
    private Queue<com.google.firebase.b.a<?>> b = new ArrayDeque<>();
    private final Executor c;

    o(Executor executor) {
        this.c = executor;
    }

    private synchronized Set<Map.Entry<com.google.firebase.b.b<Object>, Executor>> b(com.google.firebase.b.a<?> event) {
        ConcurrentHashMap<com.google.firebase.b.b<Object>, Executor> handlers = this.a.get(event.a());
        return handlers == null ? Collections.emptySet() : handlers.entrySet();
    }

    final void a() {
        Queue<com.google.firebase.b.a<?>> pending = null;
        synchronized (this) {
            if (this.b != null) {
                pending = this.b;
                this.b = null;
            }
        }
        if (pending != null) {
            for (com.google.firebase.b.a<?> event : pending) {
                a(event);
            }
        }
    }

    public void a(com.google.firebase.b.a<?> event) {
        com.google.android.gms.common.internal.s.a(event);
        synchronized (this) {
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }
        for (Map.Entry<com.google.firebase.b.b<Object>, Executor> entry : b(event)) {
            entry.getValue().execute(() -> ((com.google.firebase.b.b) entry.getKey()).a(event));
        }
    }

    @Override
    public <T> void a(Class<T> type, com.google.firebase.b.b<? super T> handler) {
        a(type, this.c, handler);
    }

    @Override
    public synchronized <T> void a(Class<T> type, Executor executor, com.google.firebase.b.b<? super T> handler) {
        com.google.android.gms.common.internal.s.a(type);
        com.google.android.gms.common.internal.s.a(handler);
        com.google.android.gms.common.internal.s.a(executor);
        if (!this.a.containsKey(type)) {
            this.a.put(type, new ConcurrentHashMap<>());
        }
        ((ConcurrentHashMap) this.a.get(type)).put(handler, executor);
    }
}
