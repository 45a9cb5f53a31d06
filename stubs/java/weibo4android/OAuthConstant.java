package weibo4android;

import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

/**
 * Stand-in (see Weibo): holds the tokens of the sign-in in progress, between the steps of the
 * OAuth flow.
 */
public class OAuthConstant {

	private static final OAuthConstant INSTANCE = new OAuthConstant();

	private RequestToken requestToken;
	private AccessToken accessToken;

	public static OAuthConstant getInstance() {
		return INSTANCE;
	}

	public synchronized RequestToken getRequestToken() {
		return requestToken;
	}

	public synchronized void setRequestToken(RequestToken requestToken) {
		this.requestToken = requestToken;
	}

	public synchronized void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}
}
