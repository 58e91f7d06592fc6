// Stand-in for Play services Tasks: only already-failed tasks exist.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(e);
    }
}
