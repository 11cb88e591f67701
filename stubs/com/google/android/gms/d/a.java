/*
 * Stand-in for the Play services task listener, under the name the app calls it by: a(task) hears
 * a finished task.
 */
package com.google.android.gms.d;

public interface a<TResult> {

    void a(e<TResult> task);
}
