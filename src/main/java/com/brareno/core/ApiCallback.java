package com.brareno.core;

/**
 * Receives the outcome of an asynchronous API call. Every method is called on PPCore's handler
 * thread: onPrepare before the request starts, then either onSuccess or onError. A keyed task
 * that is already running calls onAlreadyRunning instead and sends no request.
 */
public interface ApiCallback<T> {

	void onPrepare();

	void onSuccess(T result);

	void onError(Throwable e);

	void onAlreadyRunning();
}
