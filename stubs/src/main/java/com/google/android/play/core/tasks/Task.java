/*
 * Stand-in for the Play Core library's Task (com.google.android.play:core 1.x), which is not
 * served. The local app store answers at once, so a task is created already finished; its
 * listeners are called on the main looper, as the store's answers arrive there.
 */
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * A finished task: either a result or an error.
 */
public class Task<ResultT> {
    private final ResultT result;
    private final Exception exception;

    private Task(ResultT result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /**
     * A task that succeeded with the given result.
     */
    public static <ResultT> Task<ResultT> forResult(ResultT result) {
        return new Task<ResultT>(result, null);
    }

    /**
     * A task that failed with the given error.
     */
    public static <ResultT> Task<ResultT> forException(Exception exception) {
        return new Task<ResultT>(null, exception);
    }

    /**
     * Posts the result to the listener on the main looper if the task succeeded.
     */
    public Task<ResultT> addOnSuccessListener(final OnSuccessListener<? super ResultT> listener) {
        // Tasks here are created finished; Play Core's may still be running, and also offer
        // isComplete, getResult and completion listeners.
        if (exception == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        }
        return this;
    }

    /**
     * Posts the error to the listener on the main looper if the task failed.
     */
    public Task<ResultT> addOnFailureListener(final OnFailureListener listener) {
        if (exception != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(exception));
        }
        return this;
    }
}
