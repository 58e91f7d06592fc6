// Stand-in for Play services Tasks: only already-failed tasks exist.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/** A task that has already failed; created by Tasks.forException. */
public final class Task<TResult> {

    private final Exception exception;

    Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return false;
    }

    public Exception getException() {
        return exception;
    }

    /** Throws, as the real API does for a failed task. */
    public TResult getResult() {
        // The real API throws RuntimeExecutionException for a failed task here, not
        // IllegalStateException.
        throw new IllegalStateException("Task failed", exception);
    }

    /** Calls the listener on the main thread. */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
