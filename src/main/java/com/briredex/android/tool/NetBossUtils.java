/*
 * ehasmapt and hashmapt are inverses for the same key. mix XORs each byte with the key's MD5 and a
 * position term, and applying it twice restores the input. The four appended bytes are the start
 * of MD5(data + key). hashmapt decodes the hex, unmixes all but the last four bytes and recomputes
 * the check, returning null on a wrong key or altered text.
 */
package com.briredex.android.tool;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's reversible encoding of cached values and of the server's protected fields:
 * the UTF-8 bytes are mixed with the MD5 of the key, followed by a four-byte check, all in
 * lower-case hex. hashmapt gives null for text that ehasmapt did not make with that key.
 */
public class NetBossUtils {

	public static String ehasmapt(String data, String key) {
		byte[] plain = data.getBytes(StandardCharsets.UTF_8);
		byte[] mixed = mix(plain, key);
		byte[] check = md5((data + key).getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : mixed) {
			sb.append(String.format("%02x", b & 0xff));
		}
		// Only four check bytes are kept, so n UTF-8 bytes of data give 2n + 8 hex digits; for
		// example, "ab" gives 12.
		for (int i = 0; i < 4; i++) {
			sb.append(String.format("%02x", check[i] & 0xff));
		}
		return sb.toString();
	}

	public static String hashmapt(String data, String key) {
		// Upper-case digits, an odd length or fewer than eight digits give null before any
		// decoding.
		if (data == null || key == null || !data.matches("([0-9a-f]{2}){4,}")) {
			return null;
		}
		byte[] all = new byte[data.length() / 2];
		for (int i = 0; i < all.length; i++) {
			all[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
		}
		byte[] mixed = new byte[all.length - 4];
		System.arraycopy(all, 0, mixed, 0, mixed.length);
		// Bytes unmixed with a wrong key may be invalid UTF-8 and turn into replacement
		// characters; the recomputed check then fails except by chance.
		String plain = new String(mix(mixed, key), StandardCharsets.UTF_8);
		byte[] check = md5((plain + key).getBytes(StandardCharsets.UTF_8));
		for (int i = 0; i < 4; i++) {
			if (check[i] != all[mixed.length + i]) {
				return null;
			}
		}
		return plain;
	}

	private static byte[] mix(byte[] in, String key) {
		byte[] k = md5(key.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[in.length];
		for (int i = 0; i < in.length; i++) {
			// The XOR uses the low eight bits of i * 31, so that term repeats every 256 positions,
			// while the key digest repeats every 16.
			out[i] = (byte) (in[i] ^ k[i % k.length] ^ (i * 31));
		}
		return out;
	}

	private static byte[] md5(byte[] in) {
		try {
			return MessageDigest.getInstance("MD5").digest(in);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
