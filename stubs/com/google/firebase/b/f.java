/*
 * Stand-in for Firebase Remote Config's settings, under the names the app calls: a() tells whether
 * developer mode is on; f.a is their builder.
 */
package com.google.firebase.b;

public class f {
    private final boolean developerMode;

    private f(boolean developerMode) {
        this.developerMode = developerMode;
    }

    public boolean a() {
        return developerMode;
    }

    public static class a {
        private boolean developerMode;

        public a a(boolean enabled) {
            developerMode = enabled;
            return this;
        }

        public f a() {
            return new f(developerMode);
        }
    }
}
