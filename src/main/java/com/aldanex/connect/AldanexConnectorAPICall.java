package com.aldanex.connect;

import android.os.Handler;
import android.os.Looper;

import com.brareno.core.internal.request.RequestProcessor;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Calls the Aldanex API with a member's access token, sent as the access_token query parameter.
 * When the setting "brareno.api.host" is given, the requests go to that host instead.
 * Each request runs on a thread of its own; the listener is called on the main looper, since it
 * drives dialogs.
 */
public class AldanexConnectorAPICall {

	public interface AldanexAgreementCancelListener {
		public void onComplete();

		public void onError(Throwable e, String response);
	}

	public interface AldanexAdultAuthListener {
		public void onComplete(boolean isAdult);

		public void onError(Throwable e, String response);
	}

	/**
	 * Withdraws the permissions that the token was granted. Any 2xx answer completes.
	 */
	public static void cancelPermission(String token, final AldanexAgreementCancelListener listener) {
		call("POST", AldanexConnector.GPM_API_PERMISSION_CANCEL, token, new Answer() {
			@Override
			void onAnswer(String response) {
				listener.onComplete();
			}

			@Override
			void onError(Throwable e, String response) {
				listener.onError(e, response);
			}
		});
	}

	/**
	 * Reads the member's profile (Api/me) and completes with its "isadult" flag. An answer without
	 * that flag is an error.
	 */
	public static void isAdult(String token, final AldanexAdultAuthListener listener) {
		call("GET", AldanexConnector.GPM_API_URL, token, new Answer() {
			@Override
			void onAnswer(String response) {
				boolean adult;
				try {
					adult = new JSONObject(response).getBoolean("isadult");
				} catch (Exception e) {
					listener.onError(e, response);
					return;
				}
				listener.onComplete(adult);
			}

			@Override
			void onError(Throwable e, String response) {
				listener.onError(e, response);
			}
		});
	}

	private abstract static class Answer {
		abstract void onAnswer(String response);

		abstract void onError(Throwable e, String response);
	}

	private static void call(final String method, final String url, final String token, final Answer answer) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = null;
				Throwable error = null;
				try {
					String host = System.getProperty(RequestProcessor.HOST_SETTING);
					String target = host == null ? url : url.replaceFirst("//[^/]+", "//" + host);
					HttpURLConnection conn = (HttpURLConnection) new URL(target + "?access_token="
							+ URLEncoder.encode(token, "UTF-8")).openConnection();
					conn.setRequestMethod(method);
					int status = conn.getResponseCode();
					response = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
					conn.disconnect();
					if (status / 100 != 2) {
						error = new IOException("HTTP " + status);
					}
				} catch (Throwable e) {
					error = e;
				}
				final String body = response;
				final Throwable failure = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (failure != null) {
							answer.onError(failure, body);
						} else {
							answer.onAnswer(body);
						}
					}
				});
			}
		}, "AldanexAPI").start();
	}

	/** Reads the whole stream as UTF-8; null for no stream. */
	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
