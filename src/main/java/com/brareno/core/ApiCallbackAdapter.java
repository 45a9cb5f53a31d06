package com.brareno.core;

/**
 * ApiCallback whose methods do nothing, so callers override only what they need. It is concrete:
 * an instance with no overrides ignores the outcome.
 */
public class ApiCallbackAdapter<T> implements ApiCallback<T> {

	@Override
	public void onPrepare() {
	}

	@Override
	public void onSuccess(T result) {
	}

	@Override
	public void onError(Throwable e) {
	}

	@Override
	public void onAlreadyRunning() {
	}
}
