package com.brareno.core.internal.request;

import com.brareno.core.internal.request.dto.ApiAuthType;

import java.util.Map;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * One kind of request that RequestProcessor runs: it builds the HTTP request from the params and
 * the URL prefix, reads the reply with its response handler and turns that into Result.
 */
public interface UrlRequest<Result, Resp> {

    /**
     * Returns null when the request cannot be built.
     */
    HttpUriRequest generateReq(Map<String, ? super Object> params, String urlPrefix);

    ApiAuthType getAuthType();

    RequestScheme getScheme();

    /**
     * The path without prefix and with its placeholders; keys the request in TaskRegistry.
     */
    String getRawUrl();

    Result handleResponse(Resp resp);

    /**
     * An external request goes to a full URL of its own: no prefix, no locale and no auth.
     */
    boolean isExternalRequest();

    ResponseHandler<Resp> getResponseHandler();
}
