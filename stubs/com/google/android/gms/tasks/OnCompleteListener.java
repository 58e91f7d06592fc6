// Stand-in for Play services Tasks: only already-failed tasks exist.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
