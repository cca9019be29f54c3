/*
 * Computes the SHA-1 digest of the text's UTF-8 bytes and returns it as a 40-character lowercase
 * hex string.
 */
package com.comercialtallkstore.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// SHA-1 en hexadecimal (minusculas) del texto en UTF-8
public class Sha1 {

	public String getHash(String texto) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(texto.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				// The format "%02x" pads each byte to two digits and treats a negative byte as
				// unsigned, so byte -1 becomes "ff".
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
