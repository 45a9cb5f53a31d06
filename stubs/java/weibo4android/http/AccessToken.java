package weibo4android.http;

/**
 * Stand-in (see weibo4android.Weibo): an OAuth access token and its secret.
 */
public class AccessToken {

	private final String token;
	private final String tokenSecret;

	AccessToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}
}
