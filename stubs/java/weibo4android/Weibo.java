package weibo4android;

import weibo4android.http.RequestToken;

/**
 * Stand-in for the Weibo sign-in service's Java SDK (weibo4android), which signs in by OAuth 1.0a.
 * Nothing goes to Weibo. The stand-in service grants every request token at once: the
 * authentication URL is the app's own callback URL, already carrying oauth_token and
 * oauth_verifier, as Weibo's page would redirect after the user allowed access. Exchanging the
 * request token with that verifier gives an access token and secret; another verifier is
 * refused with WeiboException.
 */
public class Weibo {

	/** The app's consumer key and secret, as registered with Weibo. */
	public static String CONSUMER_KEY = "YOUR_WEIBO_CONSUMER_KEY";
	public static String CONSUMER_SECRET = "YOUR_WEIBO_CONSUMER_SECRET";

	public RequestToken getOAuthRequestToken(String callbackURL) throws WeiboException {
		return new RequestToken(callbackURL);
	}
}
