package com.brareno.core.internal;

import com.brareno.core.ApiCallback;

/**
 * Callback for F that reports convert(F) to a callback for T. The other events are handed on
 * unchanged.
 */
public abstract class ConvertingApiCallback<F, T> extends WrappedApiCallback<T, F> {

	public ConvertingApiCallback(ApiCallback<T> target) {
		super(target);
	}

	protected abstract T convert(F from);

	@Override
	public void onSuccess(F result) {
		getOrignial().onSuccess(convert(result));
	}
}
