/*
 * Describes one JSON API endpoint by scheme, HTTP method, relative path, Gson response type and
 * auth type, and turns a parameter map into an Apache HttpClient request. generateReq first fills
 * path values through Util.applyPathParam. For GET it then appends the params as a URL-encoded
 * query string, and for POST it sends them as a UTF-8 form body. The shared static handler rejects
 * non-200 replies and returns the body text. handleResponse parses that text with Gson into a
 * JsonResult of the stored type, sends non-OK result codes to RequestHelper.processError, and
 * returns the wrapped value cast to T.
 */
package com.brareno.core.internal.request;

import android.util.Log;

import com.brareno.core.ErrorCode;
import com.brareno.core.LogLevel;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class BasicJsonUrlRequest<T> implements UrlRequest {

    /**
     * Path relative to the prefix given to generateReq; getRawUrl returns it unchanged, and
     * CompositeReqItem copies it as its req_path.
     */
    final String url;
    /**
     * Type of the whole response envelope, such as JsonResult<Boolean>, not of T itself;
     * handleResponse parses into it and then unwraps the value.
     */
    final Type type;
    final ApiAuthType authType;
    final RequestScheme scheme;
    final HttpMethod method;
    private static final String utf8 = "utf-8";

    /**
     * Holds no per-request state, so every instance and subclass returns this same object from
     * getResponseHandler.
     */
    private static ResponseHandler<String> handler = new ResponseHandler<String>() {

        @Override
        public final String handleResponse(HttpResponse response) throws IOException {
            final int status = response.getStatusLine().getStatusCode();
            // Any status but 200 throws, including other 2xx codes such as 204, so handleResponse
            // only ever receives the bodies of 200 replies.
            if (status != HttpStatus.SC_OK) {

                if (PPCore.isLoggable(LogLevel.WARN)) {
                    Log.w("pplus", "http response invalid in basic json url req:"
                            + response.getStatusLine().getStatusCode());
                }

                // 잘못된 결과
                throw new RequestFailException(response.getStatusLine());
            }

            final String entity = EntityUtils.toString(response.getEntity());

            return entity;
        }
    };

    BasicJsonUrlRequest(RequestScheme scheme, HttpMethod method, String url, Type type, ApiAuthType authType) {
        this.scheme = scheme;
        this.method = method;
        this.url = url;
        this.type = type;
        this.authType = authType;
    }

    /**
     * Builds "base?k1=v1&k2=v2". Each value is URL-encoded as UTF-8, and a null value yields the
     * bare key with no "=". For example {page=1, q="a b"} gives "base?page=1&q=a+b", with pairs in
     * the map's iteration order.
     */
    private String appendParam(String nativeUrl, Map params) {
        StringBuilder builder = new StringBuilder(nativeUrl);
        builder.append("?");
        for (Map.Entry<String, Object> item : ((Map<String, Object>) params).entrySet()) {
            try {
                Object value = item.getValue();
                builder.append(item.getKey() + (value == null ? "" : "=" + URLEncoder.encode(value.toString(), utf8)) + "&");
            } catch (UnsupportedEncodingException e) {
                Log.w("pplus", "parameter url encode failed", e);
            }
        }

        // Drops the trailing "&" left by the loop; with an empty map it drops the "?" instead,
        // leaving the bare URL.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    @SuppressWarnings("unchecked")
    @Override
    public HttpUriRequest generateReq(Map params, String initUrl) {

        String urlWithParam = Util.applyPathParam(initUrl + url, params, true);

        // For a method other than GET or POST, req stays null and null is returned.
        HttpUriRequest req = null;
        if (method == HttpMethod.GET) {
            req = new HttpGet(appendParam(urlWithParam, params));
        } else if (method == HttpMethod.POST) {

            HttpPost postReq = new HttpPost(urlWithParam);

            Map map;
            // A null map for POST gives a request with an empty form body.
            if (params == null)
                map = new HashMap();
            else
                map = params;

            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            Object val;
            String valStr;

            for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) map.entrySet()) {

                val = entry.getValue();
                valStr = val == null ? null : val.toString();
                pairs.add(new BasicNameValuePair(entry.getKey(), valStr));
                // Keys flagged by Util.isSecureAttribute are logged as "***"; the value sent in
                // the body is not masked.
                if (PPCore.isLoggable(LogLevel.DEBUG)) {
                    Log.d("pplus", "post req pairs:" + entry.getKey() + "/"
                            + (Util.isSecureAttribute(entry.getKey()) ? "***" : (val == null ? null : val.toString())));
                }
            }

            try {
                postReq.setEntity(new UrlEncodedFormEntity(pairs, utf8));
            } catch (UnsupportedEncodingException e) {
                Log.w("pplus", "generate post request failed", e);
            }
            req = postReq;

        }

        return req;
    }

    public T handleResponse(final String respBodyStr) {
        if (PPCore.isLoggable(LogLevel.DEBUG)) {
            Log.d("pplus", "resp body:" + respBodyStr);
        }

        @SuppressWarnings("unchecked")
        JsonResult<?> result = Util.getGson().fromJson(respBodyStr, type);

        // Only a result code equal to ErrorCode.API_OK.code skips processError; whenever
        // processError returns normally, the value below is still returned.
        if (!result.getResultCode().equals(ErrorCode.API_OK.code)) {
            RequestHelper.processError(result);
        }

        final Object realResult = result.getValue();

        if (PPCore.isLoggable(LogLevel.INFO)) {
            Log.i("pplus", "json request success");
        }
        // Unchecked cast: if type's payload does not match T, the error appears only where the
        // caller uses the value.
        return (T) realResult;
    }

    @Override
    public ApiAuthType getAuthType() {
        return authType;
    }

    @Override
    public RequestScheme getScheme() {

        return scheme;
    }

    @Override
    public String getRawUrl() {
        return url;
    }

    /**
     * Bridge for the untyped interface method. It accepts only the String produced by handler; any
     * other object throws ClassCastException.
     */
    @Override
    public Object handleResponse(Object body) {
        String strBody = (String) body;

        return handleResponse(strBody);
    }

    @Override
    public boolean isExternalRequest() {
        return false;
    }

    @Override
    public ResponseHandler<String> getResponseHandler() {
        return handler;
    }
}
