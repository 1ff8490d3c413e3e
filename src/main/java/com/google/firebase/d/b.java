package com.google.firebase.d;

import com.google.android.gms.common.internal.q;

public class b {
    private String a;

    public b(String token) {
        this.a = token;
    }

    public String a() {
        return this.a;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof b)) {
            return false;
        } else {
            b other = (b) o;
            return q.a(this.a, other.a);
        }
    }

    @Override
    public int hashCode() {
        return q.a(new Object[]{this.a});
    }

    @Override
    public String toString() {
        return q.a(this).a("token", this.a).toString();
    }
}
