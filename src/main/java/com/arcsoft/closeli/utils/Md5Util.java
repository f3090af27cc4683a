/*
 * Hashes a string's default-charset bytes with MD5 and returns the digest as lowercase hex, 32
 * characters long, or an empty string if MD5 is unavailable.
 */
package com.arcsoft.closeli.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	
	/**
	 * 对字符串进行md5编码
	 * 
	 * @param str
	 * @return
	 */
	public final static String md5(String str) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(str.getBytes());
			byte[] bytes = md5.digest();

			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				int val = ((int) bytes[i]) & 0xff;
				String hex = Integer.toHexString(val);
				// Pads single digits, so byte 0x0a gives "0a", not "a".
				while (hex.length() < 2) {
					hex = "0" + hex;
				}
				hexValue.append(hex);
			}
			return hexValue.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return "";
	}
}
