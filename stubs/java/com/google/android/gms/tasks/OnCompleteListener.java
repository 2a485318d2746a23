package com.google.android.gms.tasks;

/** Stand-in for the Play services Tasks API's OnCompleteListener: told once a Task has finished. */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
