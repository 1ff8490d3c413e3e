// Stand-in for Play services' object helpers (obfuscated name kept).
package com.google.android.gms.common.internal;

import java.util.Arrays;

public final class q {
    private q() {
    }

    // equal
    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    // hashCode
    public static int a(Object... objects) {
        return Arrays.hashCode(objects);
    }

    // toStringHelper
    public static a a(Object instance) {
        return new a(instance.getClass().getSimpleName());
    }

    // ToStringHelper
    public static final class a {
        private final StringBuilder text;
        private boolean first = true;

        private a(String className) {
            text = new StringBuilder(className).append('{');
        }

        // add
        public a a(String name, Object value) {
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
