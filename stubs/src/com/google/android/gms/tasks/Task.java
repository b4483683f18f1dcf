// Stand-in for Google Play services' Task: handed out already complete, so a completion
// listener is called at once.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {

    private final Exception exception;

    // A null exception means the task succeeded.
    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * The activity is ignored; the library also drops such a listener when that activity stops.
     */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
