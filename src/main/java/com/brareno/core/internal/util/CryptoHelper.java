package com.brareno.core.internal.util;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoHelper {
	
	public static String timestampHash(long timestamp, String token) {
		String timestampHash = null;
		try {
			final byte[] hash = MessageDigest.getInstance("SHA1").digest((Long.toString(timestamp) + token).getBytes());
	    
			final int L = hash.length;
			final StringBuilder buf = new StringBuilder(L << 1);
			for (int i = 0; i < L; ++i) {
				buf.append(Character.forDigit((hash[i] & 0xF0) >> 4, 16));
				buf.append(Character.forDigit((hash[i] & 0x0F), 16));
			}
		
			timestampHash = buf.toString();
		} catch (Exception e) {
			Log.w("pplus", "generateTimestampHash");
		}
		
		return timestampHash;
	}

	public static String decryptToString(String key, byte[] data) {
		try {
			// 입력 key 값을 바탕으로 128bit AES 키 생성
			byte[] keyBytes = generateKey(key.getBytes());
			
			// 생성된 키로 AES 키 스펙을 만든다.
			SecretKeySpec sks = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES");
			//cipher를 복호화 모드로 동작하도록 세팅
			cipher.init(Cipher.DECRYPT_MODE, sks);
	
			//data 데이터를 복호화 한다.
			byte[] decryptedBytes = cipher.doFinal(data);
			return new String(decryptedBytes);
		} catch (Throwable undeclared) {
			throw sneakyThrow(undeclared);
		}
	}

	public static byte[] encryptString(String key, String input) 
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// 입력 key 값을 바탕으로 128bit AES 키 생성
		byte[] keyBytes = generateKey(key.getBytes());
		// 입력 String 데이터를 byte 배열로 변경
		byte[] inputBytes = input.getBytes();
		
		return encryptBytes(keyBytes, inputBytes);
	}

	
	/**
	 * 입력값을 바탕으로 128bit AES 키 생성 
	 */
	private static byte[] generateKey(byte[] key) throws NoSuchAlgorithmException {
		// a seeded SHA1PRNG gives a new key on every call under Conscrypt (Android 7+)
		return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), 16);
	}
	
	private static byte[] encryptBytes(byte[] key, byte[] data)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		
		// data 를 파라미터를 이용해서 암호화를 해주는 부분이다.
		SecretKeySpec sks = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		//cipher를 암호화 모드로 동작하도록 세팅
		cipher.init(Cipher.ENCRYPT_MODE, sks);

		//data 데이터를 암호화 한다.
		return cipher.doFinal(data);
	}
	
	private static byte[] decryptBytes(byte[] key, byte[] encryptedBytes) 
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// 생성된 키로 AES 키 스펙을 만든다.
		SecretKeySpec sks = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		//cipher를 복호화 모드로 동작하도록 세팅
		cipher.init(Cipher.DECRYPT_MODE, sks);

		//data 데이터를 복호화 한다.
		return cipher.doFinal(encryptedBytes);

	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
