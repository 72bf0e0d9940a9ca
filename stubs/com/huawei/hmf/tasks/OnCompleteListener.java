// Stand-in for the host's task library: see README, "Stand-ins".
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
