/*
 * Value wrapper around one token string: equality, hash and text form all depend on that field
 * alone, and Objects.equal treats two null tokens as equal.
 */
package com.google.firebase.internal;

import com.google.android.gms.common.internal.Objects;

public class InternalTokenResult {
    private String token;

    public InternalTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof InternalTokenResult)) {
            return false;
        } else {
            InternalTokenResult other = (InternalTokenResult) o;
            // A subclass instance passes the instanceof check, so it can equal a base instance
            // that has the same token.
            return Objects.equal(this.token, other.token);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(new Object[]{this.token});
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("token", this.token).toString();
    }
}
