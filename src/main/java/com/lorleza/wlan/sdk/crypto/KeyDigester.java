package com.lorleza.wlan.sdk.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Holds a fixed key string and returns an encoded, encrypted form of it on each call.
 */
final class KeyDigester implements CryptoUtils.KeyDeriver {

	private final String key;

	KeyDigester(final String input) {
		key = input;
	}

	@Override
	public final String deriveKey(final byte[] bytes, final int i, final int j, final int k) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		// The sum of the three indexed bytes picks one alphabet entry. For example, bytes 1, 2 and
		// 3 with 10 entries give entry 6; a negative sum wraps round, so -1 gives entry 9.
		String newKey = CryptoUtils.alphabet[Math.floorMod(bytes[i] + bytes[j] + bytes[k], CryptoUtils.alphabet.length)];

		newKey = CryptoUtils.selectSegment(newKey);

		final byte[] newKeyBytes = CryptoUtils.digestKey(newKey.getBytes()); // generate Key for internal encryption
		// The result is the stored key encrypted under the derived key, then string-encoded.
		return CryptoUtils.encodeToString(CryptoUtils.encrypt(key.getBytes(), newKeyBytes));
	}
}
