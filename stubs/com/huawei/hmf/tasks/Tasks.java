// Stand-in for the host's task library, on CompletableFuture: see README, "Stand-ins".
package com.huawei.hmf.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

public final class Tasks {
    private Tasks() {
    }

    /**
     * Runs the callable on a background thread; an exception it throws fails the task.
     */
    public static <T> Task<T> callInBackground(final Callable<T> callable) {
        return new Task<>(CompletableFuture.supplyAsync(() -> {
            try {
                return callable.call();
            } catch (Exception e) {
                throw new CompletionException(e);
            }
        }));
    }
}
