package com.brareno.core.exception;

import com.brareno.core.ErrorCode;
import com.brareno.core.internal.request.dto.JsonResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The server answered with a result code other than OK. resultCode and errorParams are never
 * null: a missing result gives API_ERR_UNKNOWN, an unknown code API_ERR_EXEC, missing params an
 * empty map.
 */
public class ApiFailException extends PPException {

	private static final long serialVersionUID = -2930826310622640386L;

	public final ErrorCode resultCode;
	public final Map<String, String> errorParams;

	public ApiFailException(JsonResult<?> result) {
		super(result == null ? null : result.getResultMsg());
		if (result == null) {
			this.resultCode = ErrorCode.API_ERR_UNKNOWN;
			this.errorParams = new HashMap<String, String>();
		} else {
			this.resultCode = ErrorCode.getErrorCode(result.getResultCode());
			this.errorParams = result.getErrorParams() == null ? new HashMap<String, String>() : result.getErrorParams();
		}
	}

	public ApiFailException(ErrorCode resultCode, Map<String, String> errorParams) {
		super(resultCode.code + ":" + resultCode.name());
		this.resultCode = resultCode;
		this.errorParams = errorParams == null ? new HashMap<String, String>() : errorParams;
	}
}
