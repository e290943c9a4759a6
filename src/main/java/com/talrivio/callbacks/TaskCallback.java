/*
 * Callback that is told when work starts, then receives a result of type S.
 */
package com.talrivio.callbacks;

public interface TaskCallback<P, R, S> {
    public void onStart();

    public void onResult(S result);
}
