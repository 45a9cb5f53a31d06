package com.brareno.core.internal;

import android.content.Context;
import android.util.Log;

import com.brareno.core.internal.util.Util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The device's installation id: a random UUID made once and kept in the app file "brareno.uuid",
 * so every run returns the same value until that file is deleted (PPCore.unregisterDevice does).
 */
final class UuidGenerator {
	private static final String FILE_NAME = "brareno.uuid";

	static synchronized String getUuid(Context ctx) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(ctx.openFileInput(FILE_NAME), "UTF-8"));
			String uuid = reader.readLine();
			if (uuid != null && uuid.length() > 0) {
				return uuid;
			}
		} catch (FileNotFoundException e) {
			// first run: made below
		} catch (Exception e) {
			Log.w("pplus", "read uuid failed", e);
		} finally {
			Util.closeQuietly(reader);
		}

		String uuid = UUID.randomUUID().toString();
		OutputStream out = null;
		try {
			out = ctx.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
			out.write(uuid.getBytes("UTF-8"));
		} catch (Exception e) {
			Log.w("pplus", "write uuid failed", e);
		} finally {
			Util.closeQuietly(out);
		}
		return uuid;
	}
}
