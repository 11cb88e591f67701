/*
 * Stand-in for the Play services task, under the name the app calls it by: a task that has
 * already finished. a() tells whether it succeeded; a(Activity, listener) hands it to the listener
 * on the main thread.
 */
package com.google.android.gms.d;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class e<TResult> {
    private final boolean successful;

    public e(boolean successful) {
        this.successful = successful;
    }

    public boolean a() {
        return successful;
    }

    public e<TResult> a(Activity activity, final a<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(e.this);
            }
        });
        return this;
    }
}
