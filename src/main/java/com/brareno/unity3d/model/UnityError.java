package com.brareno.unity3d.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * An API failure as Unity receives it under "error". It has the same "Error Domain" and "Code"
 * keys as the other failures that PPFacade sends, and adds the server's result code, its
 * ErrorCode name and the error params. The field names are the JSON keys.
 */
public class UnityError {

	@SerializedName("Error Domain")
	public String ErrorDomain = "don't care";
	public String Code;
	public String ResultCode;
	public String ResultName;
	public Map<String, String> ErrorParams;

	public UnityError(Map<String, String> errorParams, String code, String name) {
		Code = code;
		ResultCode = code;
		ResultName = name;
		ErrorParams = errorParams;
	}
}
