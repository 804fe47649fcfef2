/*
 * Stand-in for the Play Core library's task listener (com.google.android.play:core 1.x), which is
 * not served: receives the error of a failed Task.
 */
package com.google.android.play.core.tasks;

/**
 * Called with the error of a task that failed.
 */
public interface OnFailureListener {
    /**
     * Receives the task's error.
     */
    void onFailure(Exception e);
}
