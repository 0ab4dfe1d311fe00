package com.NorteRel.cropimage;

import java.util.concurrent.ExecutionException;

/**
 * A pending result that can be asked to cancel, awaited, or fetched.
 */
public interface Cancelable<T> {
    boolean requestCancel();

    T get() throws InterruptedException, ExecutionException;

    void await() throws InterruptedException;
}
