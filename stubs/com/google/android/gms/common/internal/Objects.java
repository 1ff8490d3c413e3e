// Stand-in for Play services' object helpers.
package com.google.android.gms.common.internal;

import java.util.Arrays;

public final class Objects {
    private Objects() {
    }

    public static boolean equal(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static int hashCode(Object... objects) {
        return Arrays.hashCode(objects);
    }

    public static ToStringHelper toStringHelper(Object instance) {
        return new ToStringHelper(instance.getClass().getSimpleName());
    }

    public static final class ToStringHelper {
        private final StringBuilder text;
        private boolean first = true;

        private ToStringHelper(String className) {
            text = new StringBuilder(className).append('{');
        }

        public ToStringHelper add(String name, Object value) {
            text.append(first ? "" : ", ").append(name).append('=').append(value);
            first = false;
            return this;
        }

        @Override
        public String toString() {
            return text.toString() + "}";
        }
    }
}
