/*
 * Receives a request's outcome: a typed result, or an error code.
 */
package com.quadelin.android.client.http;

public interface RequestListener<T>
{
  public void onRequestFailed(int error);

  public void onRequestSuccess(T result);
}
