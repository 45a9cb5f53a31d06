package com.brareno.core.internal.request.dto;

import com.brareno.core.ErrorCode;

import java.util.Map;

/**
 * The API's envelope: {"result_code","result_msg","error_params","value"}. A result code other
 * than "000" (ErrorCode.API_OK) is a failure, described by the message and the error params.
 */
public class JsonResult<T> {
    private String resultCode;
    private String resultMsg;
    private Map<String, String> errorParams;
    private T value;

    public JsonResult() {
    }

    public JsonResult(ErrorCode code) {
        this.resultCode = code.code;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public Map<String, String> getErrorParams() {
        return errorParams;
    }

    public void setErrorParams(Map<String, String> errorParams) {
        this.errorParams = errorParams;
    }

    public T getValue() {
        return value;
    }
}
