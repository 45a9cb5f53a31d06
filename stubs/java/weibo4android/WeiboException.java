package weibo4android;

/**
 * Stand-in (see Weibo): a failure of a Weibo call.
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
