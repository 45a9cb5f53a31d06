package com.brareno.core.internal.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.brareno.core.internal.PPCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Disk cache of downloaded files (images), named by the MD5 of their URL. Its root is
 * optionalConfig.cacheDirPath, else the app's external cache dir while storage is mounted, else
 * the app's cache dir. Cached files expire after a day; temp files after an hour.
 */
public final class Cache {
	private static final long EXPIRE_MILLIS = 24L * 60 * 60 * 1000;
	private static final long TMP_EXPIRE_MILLIS = 60L * 60 * 1000;

	private static File root = null;

	private static synchronized File getRoot() {
		if (root == null) {
			Context ctx = PPCore.getInstance().getCtx();
			String path = PPCore.getInstance().getConfig().optionalConfig.cacheDirPath;
			if (path != null) {
				root = new File(path);
			} else if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && ctx.getExternalCacheDir() != null) {
				root = ctx.getExternalCacheDir();
			} else {
				root = ctx.getCacheDir();
			}
		}
		return root;
	}

	private static File getDir(String name) {
		File dir = new File(getRoot(), name);
		return dir.isDirectory() || dir.mkdirs() ? dir : null;
	}

	private static File getCacheDir() {
		return getDir("pp_cache");
	}

	/**
	 * Null when the directory cannot be made; File.createTempFile then uses the system's.
	 */
	public static File getTmpDir() {
		return getDir("pp_tmp");
	}

	/**
	 * Storage was mounted or removed: the root is chosen again on next use.
	 */
	public static synchronized void resetExtStoreRoot() {
		root = null;
	}

	public static String getCacheFileName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			String hex = new BigInteger(1, digest).toString(16);
			while (hex.length() < 32) {
				hex = "0" + hex;
			}
			return hex;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Copies src into the cache under name, replacing what was there.
	 */
	public static void saveFile(String name, File src) {
		File dir = getCacheDir();
		if (dir == null || src == null) {
			return;
		}
		File dest = new File(dir, name);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buff = new byte[4096];
			int read;
			while ((read = in.read(buff)) > 0) {
				out.write(buff, 0, read);
			}
		} catch (IOException e) {
			Log.w("pplus", "save cache file failed", e);
			dest.delete();
		} finally {
			Util.closeQuietly(in);
			Util.closeQuietly(out);
		}
	}

	/**
	 * Null when the file is not cached or has expired.
	 */
	public static FileInputStream checkAndGetFileStream(String name) {
		File dir = getCacheDir();
		if (dir == null) {
			return null;
		}
		File file = new File(dir, name);
		if (!file.isFile() || isExpired(file, EXPIRE_MILLIS)) {
			return null;
		}
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			return null;
		}
	}

	private static boolean isExpired(File file, long maxAge) {
		return System.currentTimeMillis() - file.lastModified() > maxAge;
	}

	/**
	 * Deletes expired cache files and stale temp files on a thread of its own.
	 */
	public static void cleanup() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				deleteExpired(getCacheDir(), EXPIRE_MILLIS);
				deleteExpired(getTmpDir(), TMP_EXPIRE_MILLIS);
			}
		}).start();
	}

	private static void deleteExpired(File dir, long maxAge) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (isExpired(file, maxAge)) {
					file.delete();
				}
			}
		}
	}
}
