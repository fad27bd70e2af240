/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 lowercase hex digits,
 * two per byte, high nibble first.
 */
package com.tortemex.wst.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5签名工具.
 */
public class MD5Util {

	/**
	 * 返回字符串UTF-8字节的MD5值(32位小写十六进制).
	 */
	public static String md5(String plain) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null argument throws NullPointerException here.
			byte[] digest = md.digest(plain.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Masking after the shift drops the sign extension of negative bytes: the byte -1
				// gives "ff", and the byte 10 gives "0a", with its leading zero kept.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform ships MD5.
			throw new RuntimeException(e);
		}
	}
}
