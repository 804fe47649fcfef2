/*
 * Stand-in for the Play Core library's task listener (com.google.android.play:core 1.x), which is
 * not served: receives the result of a successful Task.
 */
package com.google.android.play.core.tasks;

/**
 * Called with the result of a task that succeeded.
 */
public interface OnSuccessListener<ResultT> {
    /**
     * Receives the task's result.
     */
    void onSuccess(ResultT result);
}
