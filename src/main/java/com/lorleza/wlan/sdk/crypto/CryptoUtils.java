package com.lorleza.wlan.sdk.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Payload encryption (AES with a key per type), Base64 and hex, and the names of the SDK's files.
 */
public final class CryptoUtils {

	/** Derives a key string from indexed bytes. */
	public interface KeyDeriver {
		String deriveKey(byte[] bytes, int i, int j, int k) throws InvalidKeyException, NoSuchAlgorithmException,
				BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
	}

	/** Entries a KeyDeriver picks from. */
	public static final String[] alphabet = { "0123456789abcdef" };

	private static final String CIPHER = "AES/ECB/PKCS5Padding";
	/** Seed of the per-type keys; the SDK's server uses the same. */
	private static final String KEY_SEED = "lorleza-wlan-sdk/";

	private CryptoUtils() {
	}

	/**
	 * Stands for a hidden string: an opaque label made of the bytes' hex. The bytes are not
	 * decoded.
	 */
	public static String decodeString(byte[] bytes) {
		return toHexString(bytes);
	}

	public static byte[] decodeBytes(String encoded) {
		return Base64.decode(encoded, Base64.DEFAULT);
	}

	public static String encodeToString(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/** The AES key of a payload type (7 stored data, 11 uploads, others the session). */
	public static SecretKey getKey(int type) {
		return new SecretKeySpec(Arrays.copyOf(digest("SHA-256", (KEY_SEED + type).getBytes(StandardCharsets.UTF_8)), 16), "AES");
	}

	public static byte[] encrypt(byte[] data, int type) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return cipher(Cipher.ENCRYPT_MODE, getKey(type), data);
	}

	public static byte[] encrypt(byte[] data, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return cipher(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), data);
	}

	public static byte[] decrypt(byte[] data, SecretKey key) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return cipher(Cipher.DECRYPT_MODE, key, data);
	}

	public static byte[] decrypt(byte[] data, int type) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return cipher(Cipher.DECRYPT_MODE, getKey(type), data);
	}

	/** The file name under which the named cache is stored. */
	public static String decrypt(String cacheName) {
		return hashName(cacheName);
	}

	/** Decrypts Base64 text of the given type. */
	public static String decryptString(String encoded, int type) throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		return new String(decrypt(decodeBytes(encoded), type), StandardCharsets.UTF_8);
	}

	/** A file name for a plain name: a one-way hash, so the name cannot be read back. */
	public static String hashName(String name) {
		return "w" + toHexString(digest("SHA-1", name.getBytes(StandardCharsets.UTF_8)));
	}

	public static String derive(String name) {
		return hashName(name);
	}

	public static String getFileName(String name) {
		return hashName(name);
	}

	/** A 16-byte AES key from any bytes. */
	public static byte[] digestKey(byte[] bytes) {
		return digest("MD5", bytes);
	}

	/** The first eight characters of an alphabet entry. */
	public static String selectSegment(String entry) {
		return entry.substring(0, Math.min(8, entry.length()));
	}

	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	public static byte[] fromHexString(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	private static byte[] cipher(int mode, SecretKey key, byte[] data) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(mode, key);
		return cipher.doFinal(data);
	}

	private static byte[] digest(String algorithm, byte[] bytes) {
		try {
			return MessageDigest.getInstance(algorithm).digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
