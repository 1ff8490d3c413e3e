// Stand-in for Firebase Authentication's profile change request (obfuscated name kept).
package com.google.firebase.auth;

public class aa {
    final String displayName;

    private aa(String displayName) {
        this.displayName = displayName;
    }

    // Builder
    public static class a {
        private String displayName;

        // setDisplayName
        public a a(String displayName) {
            this.displayName = displayName;
            return this;
        }

        // build
        public aa a() {
            return new aa(displayName);
        }
    }
}
