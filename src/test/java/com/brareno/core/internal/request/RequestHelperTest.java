/*
 * Checks that RequestHelper.processError throws for a failed JsonResult: TokenExpiredException for
 * code 120, ApiFailException for other codes.
 */
package com.brareno.core.internal.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TokenExpiredException;
import com.brareno.core.internal.request.dto.JsonResult;

import org.junit.Test;

public class RequestHelperTest {

    /**
     * Returns whatever processError throws. If it returns instead, fail ends the test, so the
     * final return null is never reached.
     */
    private static RuntimeException errorOf(String code) {
        JsonResult<Object> result = new JsonResult<Object>();
        result.setResultCode(code);
        result.setResultMsg("msg " + code);
        try {
            RequestHelper.processError(result);
        } catch (RuntimeException e) {
            return e;
        }
        fail("processError returned");
        return null;
    }

    @Test
    public void code120IsTokenExpiryAndOthersAreApiFailures() {
        RuntimeException expired = errorOf("120");
        // The exact class, not a subclass, and the message carries the result's message.
        assertEquals(TokenExpiredException.class, expired.getClass());
        assertEquals("msg 120", expired.getMessage());

        // Code 110 maps to API_ERR_AUTH_MEMBER.
        assertEquals(ErrorCode.API_ERR_AUTH_MEMBER, ((ApiFailException) errorOf("110")).resultCode);
    }
}
