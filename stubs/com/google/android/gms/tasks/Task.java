// Stand-in for Play Services Task: a finished task whose listeners are called on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) { this.result = result; this.exception = exception; }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() { return exception == null; }

    public Exception getException() { return exception; }

    /**
     * Returns it even on failure; Play Services throws RuntimeExecutionException then.
     */
    public TResult getResult() { return result; }
}
