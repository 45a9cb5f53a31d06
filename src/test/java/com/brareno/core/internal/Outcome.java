package com.brareno.core.internal;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.test.TestSupport;

/** The callback a job test hands to the SDK: keeps what reached it and lets the SDK run until then. */
public final class Outcome<T> extends ApiCallbackAdapter<T> {

	private volatile boolean done;
	private volatile T value;
	private volatile Throwable error;

	@Override
	public void onSuccess(T result) {
		value = result;
		done = true;
	}

	@Override
	public void onError(Throwable e) {
		error = e;
		done = true;
	}

	/** The value that reached onSuccess; fails with the error that reached onError instead. */
	public T get() {
		TestSupport.idleUntil(() -> done);
		if (error != null) {
			throw new AssertionError("call failed", error);
		}
		return value;
	}

	/** The error that reached onError; fails when the call succeeded. */
	public Throwable error() {
		TestSupport.idleUntil(() -> done);
		if (error == null) {
			throw new AssertionError("call succeeded with " + value);
		}
		return error;
	}
}
