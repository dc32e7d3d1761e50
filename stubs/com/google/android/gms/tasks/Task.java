/*
 * Stand-in for Google Play services' Task (Play services can't run here): a task that is already
 * complete when it is made, with its result or with the exception that failed it, so each listener
 * runs at once. As in Play services, reading the result of a failed task throws.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {
  private final TResult result;
  private final Exception exception;

  public Task(TResult result) {
    this.result = result;
    this.exception = null;
  }

  public Task(Exception exception) {
    this.result = null;
    this.exception = exception;
  }

  public boolean isSuccessful() {
    return exception == null;
  }

  public TResult getResult() {
    if (exception != null) {
      throw new IllegalStateException("The task failed", exception);
    }
    return result;
  }

  public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
    listener.onComplete(this);
    return this;
  }
}
