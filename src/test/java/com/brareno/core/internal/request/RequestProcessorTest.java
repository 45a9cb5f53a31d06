/*
 * Checks what RequestProcessor.exec adds to a request's params and which URL prefix it passes.
 * Recorder keeps both and returns null from generateReq, so exec throws PPException before
 * anything is sent. The tests cover the app-auth, token-auth and external cases.
 */
package com.brareno.core.internal.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;

import com.brareno.core.PPConfig;
import com.brareno.core.exception.PPException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestProcessorTest {

    /** Records what RequestProcessor hands it and builds nothing, so nothing is sent. */
    static class Recorder implements UrlRequest<Object, Object> {
        final ApiAuthType auth;
        final boolean external;
        /**
         * Null until generateReq runs.
         */
        Map<String, ? super Object> params;
        String prefix;

        Recorder(ApiAuthType auth, boolean external) {
            this.auth = auth;
            this.external = external;
        }

        public HttpUriRequest generateReq(Map<String, ? super Object> params, String urlPrefix) {
            this.params = params;
            this.prefix = urlPrefix;
            // A null request makes exec throw PPException, which run expects.
            return null;
        }

        public ApiAuthType getAuthType() { return auth; }
        public RequestScheme getScheme() { return RequestScheme.HTTPS; }
        public String getRawUrl() { return "/rec"; }
        public Object handleResponse(Object o) { return o; }
        public boolean isExternalRequest() { return external; }
        public ResponseHandler<Object> getResponseHandler() { return null; }
    }

    private final RequestProcessor processor = new RequestProcessor(PPConfig.ApiServer.QA);

    @Before
    public void init() {
        // exec takes app_id and app_secret from this config: 7 and "secret". The delegate is null.
        PPCore.init(RuntimeEnvironment.getApplication(), new PPConfig(7, "key", "secret", PPConfig.ApiServer.QA,
                PPConfig.Country.KOR, false, null), new Handler(Looper.getMainLooper()), null);
    }

    /**
     * fail throws AssertionError, which the catch does not take, so a call that does not throw
     * fails the test.
     */
    private Recorder run(ApiAuthType auth, boolean external, Map<String, Object> params) {
        Recorder req = new Recorder(auth, external);
        try {
            processor.exec(req, params);
            fail("a request that is not built must throw");
        } catch (PPException expected) {
        }
        return req;
    }

    @Test
    public void apiRequestsGetLocaleAuthAndHostPrefix() {
        Map<String, Object> given = Util.newMap("a", 1, "User-Agent", "ua");
        Recorder app = run(ApiAuthType.APP_AUTH, false, given);
        // App-auth requests get the locale code as local_cd, app_id as the string "7" and
        // app_secret. The caller's own entries stay.
        assertEquals(Util.getLocaleCode().name(), app.params.get("local_cd"));
        assertEquals("7", app.params.get("app_id"));
        assertEquals("secret", app.params.get("app_secret"));
        assertEquals(1, app.params.get("a"));
        // User-Agent is dropped from the params, yet the caller's map still has its two entries.
        assertFalse(app.params.containsKey("User-Agent"));
        assertEquals(2, given.size());
        // The prefix is https, the QA host and a trailing "/mobile".
        assertTrue(app.prefix, app.prefix.startsWith("https://" + RequestProcessor.ApiHost.QA.host));
        assertTrue(app.prefix, app.prefix.endsWith("/mobile"));

        // Token auth works with null params. No app_key or access_token is added here, but a given
        // access_token is passed through unchanged.
        Recorder token = run(ApiAuthType.TOKEN_AUTH, false, null);
        assertFalse(token.params.containsKey("app_key"));
        assertFalse(token.params.containsKey("access_token"));
        Recorder givenToken = run(ApiAuthType.TOKEN_AUTH, false, new HashMap<String, Object>(Util.newMap("access_token", "t")));
        assertEquals("t", givenToken.params.get("access_token"));

        Recorder external = run(ApiAuthType.NO_AUTH, true, Util.newMap("x", "y"));
        // An external request gets an empty prefix and exactly the given params, with no locale or
        // app fields.
        assertEquals("", external.prefix);
        assertEquals(Util.newMap("x", "y"), external.params);
    }
}
