package com.brareno.core.internal;

import com.brareno.core.ApiCallback;

/**
 * Callback for R that wraps the caller's callback for O. Every event is handed on to the
 * original as it is; onSuccess casts the result, so a subclass whose O differs from R overrides
 * it and reports through getOrignial().
 */
public class WrappedApiCallback<O, R> implements ApiCallback<R> {
	private final ApiCallback<O> original;

	public WrappedApiCallback(ApiCallback<O> original) {
		this.original = original;
	}

	public ApiCallback<O> getOrignial() {
		return original;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(R result) {
		original.onSuccess((O) result);
	}

	@Override
	public void onError(Throwable throwable) {
		original.onError(throwable);
	}

	@Override
	public void onPrepare() {
		original.onPrepare();
	}

	@Override
	public void onAlreadyRunning() {
		original.onAlreadyRunning();
	}
}
