// Stand-in for com.google.android.gms.tasks.OnSuccessListener (Play services tasks, not served here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
