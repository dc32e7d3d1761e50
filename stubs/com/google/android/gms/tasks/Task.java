/*
 * Stand-in for Google Play services' Task (Play services can't run here): a task that is already
 * complete with its result when it is made, so each listener runs at once.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {
  private final TResult result;

  public Task(TResult result) {
    this.result = result;
  }

  public TResult getResult() {
    return result;
  }

  public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
    listener.onComplete(this);
    return this;
  }
}
