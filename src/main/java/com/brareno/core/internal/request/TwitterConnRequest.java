package com.brareno.core.internal.request;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.SnsServiceToken;
import com.brareno.core.internal.request.dto.ApiAuthType;
import com.brareno.core.internal.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;

import twitter4j.HttpParameter;
import twitter4j.HttpRequest;
import twitter4j.RequestMethod;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter's xAuth access-token request: a form POST of the member's Twitter id and password to
 * https://api.twitter.com/oauth/access_token, OAuth 1.0a HMAC-SHA1 signed with the app's consumer
 * pair. The reply is a form body with oauth_token and oauth_token_secret. When the setting
 * "brareno.api.host" is given, the request goes to that host instead.
 */
public class TwitterConnRequest extends BasicJsonUrlRequest<SnsServiceToken> {
    private static final String TWITTER_HOST = "api.twitter.com";
    // the same consumer pairs as the posting screen uses, so the token fits them
    private static final String[] TWT_KEY = {"YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET"};
    private static final String[] OLYMPIC_KEY = {"YOUR_OLYMPIC_TWITTER_CONSUMER_KEY", "YOUR_OLYMPIC_TWITTER_CONSUMER_SECRET"};

    TwitterConnRequest() {
        super(RequestScheme.HTTPS, HttpMethod.POST, "/oauth/access_token", null, ApiAuthType.NO_AUTH);
    }

    public static Map<String, Object> makeParamMap(String username, String password) {
        return Util.newMap("x_auth_username", username, "x_auth_password", password, "x_auth_mode", "client_auth");
    }

    @SuppressWarnings("unchecked")
    @Override
    public HttpUriRequest generateReq(Map params, String initUrl) {
        List<HttpParameter> signed = new ArrayList<HttpParameter>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) params).entrySet()) {
            signed.add(new HttpParameter(entry.getKey(), String.valueOf(entry.getValue())));
        }

        HttpUriRequest req = super.generateReq(params, "https://" + System.getProperty(RequestProcessor.HOST_SETTING, TWITTER_HOST));

        PPConfig config = PPCore.getInstance().getConfig();
        String[] key = Util.isOlympicEdition(config.targetServer, config.appId) ? OLYMPIC_KEY : TWT_KEY;
        OAuthAuthorization auth = new OAuthAuthorization(new ConfigurationBuilder().build());
        auth.setOAuthConsumer(key[0], key[1]);
        req.setHeader("Authorization", auth.getAuthorizationHeader(new HttpRequest(RequestMethod.POST, req.getURI().toString(),
                signed.toArray(new HttpParameter[signed.size()]), auth, null)));
        return req;
    }

    /**
     * The body is the form text of the reply.
     */
    @Override
    public Object handleResponse(Object body) {
        return SnsServiceToken.getTwitterToken((String) body);
    }

    @Override
    public boolean isExternalRequest() {
        return true;
    }
}
