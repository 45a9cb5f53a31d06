/*
 * Turns a failed JsonResult into the matching unchecked exception.
 */
package com.brareno.core.internal.request;

import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.request.dto.JsonResult;

final class RequestHelper {

    /**
     * Always throws: TokenExpiredException for code 120, ApiFailException for any other code.
     */
    static void processError(JsonResult<?> result) {
        // Calls equals on the constant's code, so a null result code falls through to
        // ApiFailException.
        if (ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code.equals(result.getResultCode())) {
            throw new TokenExpiredException(result.getResultMsg());
        }
        throw new ApiFailException(result);
    }
}
