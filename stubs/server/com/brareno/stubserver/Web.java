/*
 * STAND-IN API server (test code): what is served at the root, outside the API envelope:
 * placeholder images (/img/{name}.png: an uploaded image, else one solid PNG made here),
 * the EULA pages (/eula/{page}), HTML promotion banners (/banners/{id}.html), and Twitter's
 * xAuth token endpoint (POST /oauth/access_token) and status update (POST /1.1/statuses/update.json)
 * for the Twitter accounts of the demo world.
 */
package com.brareno.stubserver;

import com.brareno.stubserver.Router.Call;
import com.brareno.stubserver.Router.Raw;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves the routes that sit outside the API envelope. Images come from the world's uploaded
 * images, or else from a solid PNG built by png and chunk. The EULA and banner paths return
 * generated HTML. The two Twitter paths look up the demo accounts in the world's twitter map.
 */
final class Web {

	static void register(Router r) {
		r.raw("/img/{name}", c -> {
			String name = c.need("name").replaceAll("\\.png$", "");
			byte[] uploaded = c.w.images.get(name);
			boolean wide = name.startsWith("banner") || name.startsWith("appbanner") || name.startsWith("misc");
			return new Raw(200, "image/png", uploaded != null ? uploaded : png(wide ? 320 : 64, wide ? 60 : 64, name.hashCode()));
		});
		r.raw("/eula/{page}", c -> page(c.need("page").replace('_', ' '),
				"These are the demo terms for " + c.need("page") + ". The stand-in server shows this page in place of the real one."));
		r.raw("/banners/{file}", c -> page("Promotion", "<img src=\"" + c.w.img("banner_" + c.need("file").replace(".html", ""))
				+ "\"><p>New stages are out now!</p>"));
		r.raw("/oauth/access_token", Web::twitterToken);
		r.raw("/1.1/statuses/update.json", Web::tweet);
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
	}

	/** xAuth: x_auth_username / x_auth_password of a known account, else 401. */
	private static Raw twitterToken(Call c) {
		World.Twt t = c.w.twitter.get(c.str("x_auth_username", ""));
		if (t == null || !t.passwd.equals(c.str("x_auth_password"))) {
			return new Raw(401, "text/plain", "Invalid user name or password");
		}
		return new Raw(200, "text/plain", "oauth_token=" + t.token + "&oauth_token_secret=" + t.secret + "&user_id="
				+ t.userId + "&screen_name=" + t.screenName + "&x_auth_expires=0");
	}

	/** Posts a status for the account whose oauth_token signs the request. */
	private static Raw tweet(Call c) {
		String auth = c.ex == null ? null : c.ex.getRequestHeaders().getFirst("Authorization");
		// Only the oauth_token value is read from the Authorization header. Twitter also checks
		// the OAuth signature; this stub accepts any signature.
		Matcher m = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(String.valueOf(auth));
		String token = m.find() ? java.net.URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : "";
		World.Twt t = null;
		for (World.Twt x : c.w.twitter.values()) {
			t = x.token.equals(token) ? x : t;
		}
		if (t == null) {
			return new Raw(401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		}
		String status = c.str("status", "");
		// length() counts UTF-16 units, while Twitter weighs characters. A repeated status is also
		// accepted here, where Twitter rejects duplicates.
		if (status.isEmpty() || status.length() > 280) {
			return new Raw(403, "application/json", "{\"errors\":[{\"code\":170,\"message\":\"Missing or too long status.\"}]}");
		}
		SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		String now = f.format(new Date());
		long id = 9000 + c.w.tweets.size();
		Map<String, Object> user = World.o("id", Long.parseLong(t.userId), "id_str", t.userId, "name", t.screenName,
				"screen_name", t.screenName, "created_at", now, "profile_image_url", c.w.img("sns_" + t.userId));
		Map<String, Object> tweet = World.o("id", id, "id_str", String.valueOf(id), "text", status, "created_at", now,
				"source", "stand-in", "truncated", false, "favorited", false, "retweeted", false, "user", user);
		c.w.tweets.add(tweet);
		return new Raw(200, "application/json", Router.GSON.toJson(tweet));
	}

	/** A solid w x h RGB PNG in a colour taken from seed. */
	static byte[] png(int w, int h, int seed) throws Exception {
		byte[] rgb = { (byte) (64 + (seed & 0x7f)), (byte) (64 + ((seed >> 8) & 0x7f)), (byte) (64 + ((seed >> 16) & 0x7f)) };
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(rgb);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		new DataOutputStream(ihdr).writeInt(w);
		new DataOutputStream(ihdr).writeInt(h);
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(d, "IHDR", ihdr.toByteArray());
		chunk(d, "IDAT", raw.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream d, String type, byte[] data) throws Exception {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
