package weibo4android.http;

import java.util.UUID;

import weibo4android.WeiboException;

/**
 * Stand-in (see weibo4android.Weibo): an OAuth request token, granted at once with its verifier.
 */
public class RequestToken {

	private final String token = UUID.randomUUID().toString();
	private final String verifier = UUID.randomUUID().toString();
	private final String callbackURL;

	public RequestToken(String callbackURL) {
		this.callbackURL = callbackURL;
	}

	/** The callback URL with this token and its verifier in the query. */
	public String getAuthenticationURL() {
		return callbackURL + (callbackURL.contains("?") ? "&" : "?") + "oauth_token=" + token
				+ "&oauth_verifier=" + verifier;
	}

	/** Exchanges this token for an access token; the verifier must be the one granted with it. */
	public AccessToken getAccessToken(String oauthVerifier) throws WeiboException {
		if (!verifier.equals(oauthVerifier)) {
			throw new WeiboException("Invalid oauth_verifier");
		}
		return new AccessToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
	}
}
