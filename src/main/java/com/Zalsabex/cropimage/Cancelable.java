package com.Zalsabex.cropimage;

import java.util.concurrent.ExecutionException;

/**
 * This defines functions for cancelable waiting for a result.
 */
public interface Cancelable<T> {

  /**
   * Requests the task to cancel.
   */
  boolean requestCancel();

  /**
   * @return Returns the result of computation returned by the task
   */
  T get() throws InterruptedException, ExecutionException;

  /**
   * Waits until the task is done
   */
  void await() throws InterruptedException;

}
