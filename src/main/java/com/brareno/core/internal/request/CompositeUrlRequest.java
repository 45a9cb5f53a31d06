/*
 * Bundles several CompositeReqItem sub-requests into one POST to "/composite", always over HTTPS
 * with token auth. generateReq stamps each item with the caller's local_cd and a fixed device_cd
 * and fills its path. It then serializes the item list as JSON into the "req" form field and sends
 * every caller param, including the added req_method, as a further field. getResponseHandler
 * builds a fresh Handler that maps each item's req_id to its response type. That handler returns
 * either a map from req_id to CompositeRespItem or a JsonResult error. handleResponse sends a
 * JsonResult to RequestHelper.processError and casts anything else to the map. Set the items and
 * shouldAllRequestSuccess before calling getResponseHandler, because the handler copies both when
 * it is created.
 */
package com.brareno.core.internal.request;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.brareno.core.ErrorCode;
import com.brareno.core.LogLevel;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.request.dto.JsonResult;
import com.brareno.core.internal.util.Util;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class CompositeUrlRequest implements UrlRequest<Map<String, CompositeRespItem>, Object> {

    /**
     * Shared by all instances; it gives each one a distinct reqId, which tags its log lines and
     * those of its handlers.
     */
    private static final AtomicInteger REQ_COUNT = new AtomicInteger();
    private List<CompositeReqItem> reqList;
    private HttpMethod reqMethod;
    /**
     * When true (the default), the first sub-response with a non-OK code makes the handler return
     * one error JsonResult instead of the map.
     */
    private boolean shouldAllRequestSuccess = true;
    private int reqId;
    private static final String url = "/composite";

    public CompositeUrlRequest(HttpMethod reqMethod) {
        this(new ArrayList<CompositeReqItem>(), reqMethod);
    }

    /**
     * The list is stored, not copied, so addReqItem also grows the caller's list.
     */
    public CompositeUrlRequest(List<CompositeReqItem> reqList, HttpMethod reqMethod) {
        this.reqList = reqList;
        this.reqMethod = reqMethod;
        // getAndIncrement gives the first instance 0, the next 1, and so on.
        this.reqId = REQ_COUNT.getAndIncrement();
    }

    public void addReqItem(CompositeReqItem item) {
        this.reqList.add(item);
    }

    @SuppressWarnings("unchecked")
    @Override
    public HttpUriRequest generateReq(Map<String, ? super Object> params, String urlPrefix) {
        String nativeUrl = Util.applyPathParam(urlPrefix + url, params, false);
        HttpUriRequest req = new HttpPost(nativeUrl);

        // generate params
        params.put("req_method", reqMethod.name());

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();

        // The value must be a String or null, or the cast throws; null is copied into the items as
        // null.
        final String localeStr = (String) params.get("local_cd");
        for (CompositeReqItem item : reqList) {
            item.getParams().put("local_cd", localeStr);
            item.getParams().put("device_cd", "ANDROID");
            // Runs after the two puts so that applyPathParam sees them in the item's params; a
            // second generateReq call would refill paths that are already filled.
            item.generateReqPath();
        }

        // Serialized after every path is filled, so the JSON carries the final paths and the
        // current params.
        pairs.add(new BasicNameValuePair("req", Util.getGson().toJson(reqList)));

        // Every caller param, including local_cd and req_method, becomes its own form field via
        // toString.
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
        }

        // Any failure while building the entity is swallowed, leaving a POST with no body.
        try {
            ((HttpPost) req).setEntity(new UrlEncodedFormEntity(pairs));
        } catch (Exception ignored) {
        }

        if (PPCore.isLoggable(LogLevel.DEBUG)) {
            Log.d("pplus", "[" + getReqId() + "]composite req:" + this);
        }
        return req;
    }

    @Override
    public ApiAuthType getAuthType() {
        return ApiAuthType.TOKEN_AUTH;
    }

    @Override
    public RequestScheme getScheme() {
        return RequestScheme.HTTPS;
    }

    @Override
    public String getRawUrl() {
        return url;
    }

    /**
     * resp is whatever Handler returned: either a JsonResult error or the req_id map.
     */
    @Override
    public Map<String, CompositeRespItem> handleResponse(Object resp) {
        if (PPCore.isLoggable(LogLevel.DEBUG)) {
            Log.d("pplus", "[" + this.reqId + "]respBody Str:" + resp);
        }

        if (resp instanceof JsonResult) {
            RequestHelper.processError((JsonResult<?>) resp);
        }

        if (PPCore.isLoggable(LogLevel.INFO)) {
            Log.i("pplus", "[" + this.reqId + "]composite json request success");
        }

        return (Map<String, CompositeRespItem>) resp;
    }

    @Override
    public boolean isExternalRequest() {
        return false;
    }

    @Override
    public ResponseHandler<Object> getResponseHandler() {
        // A new handler per call, built from the current item list and flag, so later changes to
        // this request do not reach it.
        return new Handler(this.reqId, this.reqList, this.shouldAllRequestSuccess);
    }

    static class Handler implements ResponseHandler<Object> {
        // will be supplied to gson when parsing it
        private Map<String, Type> respType = Util.newMap();
        private boolean shouldAllRequestSuccess = true;
        /**
         * Holds the owning request's reqId, used only to tag log lines.
         */
        private int reqCount;

        public Handler(int reqCount, List<CompositeReqItem> reqItems, boolean shouldAllRequestSuccess) {

            this.shouldAllRequestSuccess = shouldAllRequestSuccess;

            for (CompositeReqItem item : reqItems) {
                this.respType.put(item.getRequestId(), item.getRespType());
            }
            this.reqCount = reqCount;
        }

        /**
         * Copies the "error_params" object into a string map; a JSON null gives an empty map, and
         * each value is read with getAsString.
         */
        private Map<String, String> getErrorParamMap(JsonObject jsonObject) {
            Map<String, String> errorParamMap = Util.newMap();
            JsonElement element = jsonObject.get("error_params");
            JsonObject paramObj;

            if (!element.isJsonNull()) {
                paramObj = element.getAsJsonObject();

                for (Map.Entry<String, JsonElement> entry : paramObj.entrySet()) {
                    errorParamMap.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
            return errorParamMap;
        }

        /**
         * Parses the composite response into a map from request id to {@link CompositeRespItem}, or returns a
         * {@link JsonResult} describing the error.
         */
        @Override
        public Object handleResponse(HttpResponse resp) throws IOException {
            JsonParser parser;
            JsonObject jsonObject;

            String respBodyStr;
            JsonResult<Object> errResult;

            // check http status code
            final int status = resp.getStatusLine().getStatusCode();
            // Same rule as the single-request handler: anything but 200 throws before the body is
            // read.
            if (status != HttpStatus.SC_OK) {
                throw new RequestFailException(resp.getStatusLine());
            }

            respBodyStr = EntityUtils.toString(resp.getEntity());

            if (PPCore.isLoggable(LogLevel.INFO)) {
                Log.i("pplus", "[" + this.reqCount + "]request start...");
            }

            if (PPCore.isLoggable(LogLevel.DEBUG)) {
                Log.d("pplus", "[" + this.reqCount + "]resp str of composite req:" + respBodyStr);
            }

            parser = new JsonParser();
            // The body must be a JSON object at top level; each of its keys is treated as a req_id
            // below.
            jsonObject = parser.parse(respBodyStr).getAsJsonObject();

            final Gson gson = Util.getGson();

            // check "error" field
            if (jsonObject.has("error_params")) {
                // A top-level "error_params" key marks a batch-level failure: the whole body is
                // parsed as JsonResult<Object> and returned without reading any item.
                Type type = new TypeToken<JsonResult<Object>>() {
                }.getType();
                errResult = gson.fromJson(respBodyStr, type);

                return errResult;
            }

            /** parsed converted items **/
            final Map<String, CompositeRespItem> respMap = Util.newMap();

            CompositeRespItem<?> respItem;
            JsonObject respItemJson;
            JsonResult<?> jsonResult;
            Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();

            String key;
            String resultCode;
            String resultMsg;
            Map<String, String> errorParamMap;
            Type type;
            JsonElement e1;
            JsonObject jsonObj;

            for (Map.Entry<String, JsonElement> entry : entrySet) {
                key = entry.getKey();

                try {
                    // The response type is looked up by the same req_id the item was sent with.
                    type = this.respType.get(key);
                    e1 = entry.getValue();
                    jsonObj = e1.getAsJsonObject();
                    resultCode = jsonObj.get("result_code").getAsString();

                    // global error handling
                    if (resultCode.equals(ErrorCode.API_OK.code)) {
                        // Only items whose code is API_OK are parsed, using the type from their
                        // CompositeReqItem.
                        jsonResult = gson.fromJson(entry.getValue(), type);

                        respItem = CompositeRespItem.create(jsonResult, true);

                    } else {
                        respItem = CompositeRespItem.create(null, false);

                        // For example, with items a and b where b fails: when the flag is true,
                        // the result is a JsonResult with b's code, message and error params; when
                        // it is false, the map holds a as a success item and b as a failure item.
                        if (shouldAllRequestSuccess) {
                            errResult = new JsonResult<Object>();

                            errResult.setResultCode(resultCode);
                            resultMsg = jsonObj.get("result_msg").getAsString();
                            errResult.setResultMsg(resultMsg);

                            errorParamMap = getErrorParamMap(jsonObj);

                            errResult.setErrorParams(errorParamMap);

                            return errResult;
                        }
                    }

                } catch (Exception e) {
                    // Any exception in one entry, such as a missing result_code, a non-object
                    // value or a parse error, is logged and that entry is recorded as failed,
                    // while the loop continues with the rest.
                    Log.w("pplus", "[" + this.reqCount + "]exception in composite req " + key, e);
                    respItem = new CompositeRespItem<Object>(null, false);
                }

                respMap.put(key, respItem);
            }

            return respMap;
        }
    }

    public int getReqId() {
        return reqId;
    }

    public List<CompositeReqItem> getReqList() {
        return reqList;
    }

    public boolean isShouldAllRequestSuccess() {
        return shouldAllRequestSuccess;
    }


    /**
     * Replacing the list after getResponseHandler does not change a handler that already exists.
     */
    public void setReqList(List<CompositeReqItem> reqList) {
        this.reqList = reqList;
    }


    /**
     * Read only when getResponseHandler runs, so set it before asking for the handler.
     */
    public void setShouldAllRequestSuccess(boolean shouldAllRequestSuccess) {
        this.shouldAllRequestSuccess = shouldAllRequestSuccess;
    }

    @Override
    public String toString() {
        return "CompositeUrlRequest [reqList=" + reqList + ", reqMethod=" + reqMethod + ", shouldAllRequestSuccess="
                + shouldAllRequestSuccess + ", reqId=" + reqId + "]";
    }

}
