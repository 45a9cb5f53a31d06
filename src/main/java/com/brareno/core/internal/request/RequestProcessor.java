package com.brareno.core.internal.request;

import com.brareno.core.PPConfig;
import com.brareno.core.exception.PPException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Runs a UrlRequest against the API host of one ApiServer: adds the locale and the auth params,
 * builds the HTTP request under the host's URL prefix, executes it and returns the request's own
 * result. Building one does not touch PPCore; running a non-external request reads its config and
 * token.
 */
public class RequestProcessor {

    /** System property "host:port": when set, every ApiHost and both schemes go to it. */
    public static final String HOST_SETTING = "brareno.api.host";

    public enum ApiHost {
        DEV("dev-api.brareno.example"),
        QA("qa-api.brareno.example"),
        REAL("api.brareno.example"),
        REAL_GLOBAL("global-api.brareno.example");

        public final String host;
        public final String urlPrefix = "/mobile";

        ApiHost(String host) {
            this.host = System.getProperty(HOST_SETTING, host);
        }

        public static ApiHost getHostByApiServer(PPConfig.ApiServer server) {
            return valueOf(server.name());
        }
    }

    private final ApiHost apiHost;

    public RequestProcessor(PPConfig.ApiServer server) {
        this.apiHost = ApiHost.getHostByApiServer(server);
    }

    /**
     * params is copied, never changed; null is an empty map. A request that cannot be built
     * throws PPException. I/O failures (timeouts, refused connections) come out unchanged.
     */
    @SuppressWarnings("unchecked")
    public <T> T exec(UrlRequest req, Map<String, ?> params) throws PPException {
        Map<String, Object> map = params == null ? Util.<String, Object>newMap() : Util.copyMap((Map<String, Object>) params);
        String prefix = "";

        if (!req.isExternalRequest()) {
            map.put("local_cd", Util.getLocaleCode().name());
            switch (req.getAuthType()) {
                case APP_AUTH:
                    map.putAll(PPCore.getInstance().getConfig().toMap());
                    break;
                case TOKEN_AUTH:
                    String token = PPCore.getInstance().getAccessToken();
                    if (token != null && !map.containsKey("access_token")) {
                        map.put("access_token", token);
                    }
                    break;
                default:
                    break;
            }
            RequestScheme scheme = req.getScheme();
            prefix = new HttpHost(apiHost.host, scheme.port, scheme.name()).toURI() + apiHost.urlPrefix;
        }

        // login calls hand the user agent over as a param; it goes out as the header
        Object userAgent = map.remove("User-Agent");

        HttpUriRequest httpReq = req.generateReq(map, prefix);
        if (httpReq == null) {
            throw new PPException("request not generated:" + req.getRawUrl());
        }
        if (userAgent != null) {
            httpReq.setHeader("User-Agent", userAgent.toString());
        }

        try {
            return (T) req.handleResponse(Client.getClient().execute(httpReq, req.getResponseHandler()));
        } catch (IOException e) {
            throw RequestProcessor.<RuntimeException>sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
