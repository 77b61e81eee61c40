// Stands in for Google Play services' Tasks: completed tasks.
package com.google.android.gms.tasks;

public class Tasks {
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception exception) {
        return new Task<>(null, exception);
    }
}
