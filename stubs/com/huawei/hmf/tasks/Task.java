// Stand-in for the host's task library, on CompletableFuture: see README, "Stand-ins".
package com.huawei.hmf.tasks;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class Task<T> {
    private final CompletableFuture<T> future;

    Task(CompletableFuture<T> future) {
        this.future = future;
    }

    /**
     * The listener runs on the executor once the task has succeeded or failed.
     */
    public Task<T> addOnCompleteListener(Executor executor, final OnCompleteListener<T> listener) {
        future.whenCompleteAsync((result, error) -> listener.onComplete(this), executor);
        return this;
    }
}
