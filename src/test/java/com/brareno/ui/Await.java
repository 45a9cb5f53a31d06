package com.brareno.ui;

import static org.junit.Assert.assertTrue;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.Outcome;

import java.util.function.Consumer;

/** Runs one SDK call with an Outcome as its callback and waits for what reaches it. */
final class Await {

	private Await() {
	}

	/** The call's result; an error fails the test. */
	static <T> T ok(Consumer<ApiCallbackAdapter<T>> call) {
		Outcome<T> o = new Outcome<>();
		call.accept(o);
		return o.get();
	}

	/** The call's ApiFailException, which must carry code. */
	static <T> ApiFailException fails(ErrorCode code, Consumer<ApiCallbackAdapter<T>> call) {
		Outcome<T> o = new Outcome<>();
		call.accept(o);
		Throwable e = o.error();
		assertTrue(String.valueOf(e), e instanceof ApiFailException && ((ApiFailException) e).resultCode == code);
		return (ApiFailException) e;
	}
}
