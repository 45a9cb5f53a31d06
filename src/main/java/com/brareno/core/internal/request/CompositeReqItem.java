/*
 * Holds one sub-request of a composite batch, which CompositeUrlRequest serializes with Gson into
 * its "req" form field. req_id, req_path and params carry serialized names, while respType and
 * method are marked @GsonExcluded; respType is read back by the composite handler to parse this
 * item's part of the reply. The constructor copies params as strings, and generateReqPath then
 * fills the path from them. It should therefore run after all params are in place, as
 * CompositeUrlRequest does after adding local_cd and device_cd.
 */
package com.brareno.core.internal.request;

import com.google.gson.annotations.SerializedName;
import com.brareno.core.internal.util.Util;
import com.brareno.core.internal.util.GsonExcluded;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CompositeReqItem {

    @SerializedName("req_id")
    private String requestId = null;

    @SerializedName("req_path")
    private String reqPath = null;

    @GsonExcluded
    private Type respType = null;

    @GsonExcluded
    private HttpMethod method = null;

    /**
     * Each value is already converted with toString, and nulls are kept as null; getParams returns
     * this same map, so callers can add entries to it.
     */
    private Map<String /** param name **/
    , String /** param value **/> params = null;

    /**
     * Copies path, response type and method from an existing endpoint definition, so a batched
     * call matches the standalone one.
     */
    public CompositeReqItem(String reqId, BasicJsonUrlRequest<?> basicReq, Map<String /** param name **/
                                           , ? super Object/** param value **/> params) {

        this(reqId, basicReq.getRawUrl(), params, basicReq.type, basicReq.method);

    }

    public CompositeReqItem(String reqId, String reqPath, Map<String /** param name **/
            , ? super Object/** param value **/> params, Type respType, HttpMethod method) {
        this.requestId = reqId;

        // A fresh map, never null even when params is null, so later puts leave the caller's map
        // untouched.
        this.params = new HashMap<String, String>();

        String value;
        if (params != null) {
            for (Map.Entry<String, ? super Object/** param value **/> entry : params.entrySet()) {

                value = entry.getValue() == null ? null : entry.getValue().toString();

                this.params.put(entry.getKey(), value);
            }
        }

        this.method = method;
        this.respType = respType;
        this.reqPath = reqPath;

    }

    /**
     * Formats like Map.toString but masks keys flagged by Util.isSecureAttribute; length > 1 means
     * an entry already follows "{". For example, a map with id=7 and flagged key k gives "{id=7,
     * k=***}".
     */
    private String toStringParams(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(entry.getKey()).append("=")
                    .append(Util.isSecureAttribute(entry.getKey()) ? "***" : entry.getValue());
        }
        sb.append("}");
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    public void generateReqPath() {
        // Overwrites reqPath, so after the first call the original template is gone and a second
        // call works on the filled path.
        reqPath = Util.applyPathParam(reqPath, params, true);
    }

    public HttpMethod getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getReqPath() {
        return reqPath;
    }

    public String getRequestId() {
        return requestId;
    }

    public Type getRespType() {
        return respType;
    }


    public void setReqPath(String reqPath) {
        this.reqPath = reqPath;
    }

    @Override
    public String toString() {
        return "CompositeReqItem [requestId=" + requestId + ", reqPath=" + reqPath + ", respType=" + respType
                + ", method=" + method + ", params=" + toStringParams(params) + "]";
    }
}
