/*
 * Checks how ApiFailException turns a JsonResult into an ErrorCode, error params and a message,
 * and that errorParams is never null.
 */
package com.brareno.core.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brareno.core.ErrorCode;
import com.brareno.core.internal.request.dto.JsonResult;

import java.util.Collections;

import org.junit.Test;

public class ApiFailExceptionTest {

	/**
	 * Only the code and message are set, so errorParams stays unset unless a test sets it.
	 */
	private static JsonResult<Object> result(String code, String msg) {
		JsonResult<Object> r = new JsonResult<Object>();
		r.setResultCode(code);
		r.setResultMsg(msg);
		return r;
	}

	@Test
	public void mapsResultCodeToErrorCode() {
		JsonResult<Object> r = result("116", "merge required");
		r.setErrorParams(Collections.singletonMap("nickname", "kim"));
		ApiFailException e = new ApiFailException(r);
		assertEquals(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE, e.resultCode);
		assertEquals("kim", e.errorParams.get("nickname"));
		assertEquals("merge required", e.getMessage());

		// An unknown code such as 777 and a null code both map to API_ERR_EXEC. A null result
		// gives API_ERR_UNKNOWN instead.
		assertEquals(ErrorCode.API_ERR_EXEC, new ApiFailException(result("777", null)).resultCode);
		assertEquals(ErrorCode.API_ERR_EXEC, new ApiFailException(result(null, null)).resultCode);
	}

	@Test
	public void missingResultOrParamsNeverGiveNull() {
		ApiFailException none = new ApiFailException(null);
		assertEquals(ErrorCode.API_ERR_UNKNOWN, none.resultCode);
		assertTrue(none.errorParams.isEmpty());

		ApiFailException noParams = new ApiFailException(result("112", null));
		assertEquals(ErrorCode.API_ERR_AUTH_NEED_PASSWORD, noParams.resultCode);
		assertNotNull(noParams.errorParams);

		// The constructor that takes an ErrorCode directly also turns null params into an empty
		// map.
		assertTrue(new ApiFailException(ErrorCode.API_ERR_PAY_USER_CANCEL, null).errorParams.isEmpty());
	}
}
