/*
 * Input checks: email format by regular expression, detection of characters that take more than
 * one byte, password strength with a length of 6 to 26, and single-character tests.
 */
package com.arcsoft.privarex.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {
	/**
	 * 检查邮箱格式是否正确
	 * @param email
	 * @return
	 */
	public static boolean isValidEmail(String email) {
		String format = "^[A-Za-z0-9]([A-Za-z0-9]*[-_.]?[A-Za-z0-9]+)*@([A-Za-z0-9]*[-_]?[A-Za-z0-9]+)+[\\.][A-Za-z]{2,6}([\\.][A-Za-z]{2,6})?$";
		Pattern p = Pattern.compile(format);
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	/**
	 * 是否包含双字节字符
	 * @param myString
	 * @return
	 */
	public static boolean hasMultibyteChars(String myString) {
		// Compares the UTF-16 char count with the byte count in the platform default charset,
		// which is UTF-8 on Android: "abc" gives 3 chars and 3 bytes (false), while one CJK
		// character gives 1 char and 3 bytes (true).
		char[] stringArray = myString.toCharArray();
		byte[] byteArray = myString.getBytes();
		 
		int charLength = stringArray.length;
		int byteLength = byteArray.length;
		if (byteLength > charLength) { // 字符串長度和字节长度出现了差异, 存在双字节字符
			return true;
		}
		else { 
			return false;
		}
	}
	
	/**
	 * 至少含一位数字、一个小写字母和一个大写字母，长度在上下限之间
	 * @return
	 */
	private static String getPasswordPattern() {
		// With the fixed limits this becomes ((?=.*\d)(?=.*[a-z])(?=.*[A-Z]).{6,26}). "Abc123"
		// passes, while "abc123" fails for lack of an uppercase letter.
		return String.format("((?=.*\\d)(?=.*[a-z])(?=.*[A-Z]).{%s,%s})", getMinPasswordLength(), getMaxPasswordLength());
	}

	/**
	 * 不能为空
	 * @param password
	 * @return
	 */
	public static boolean isValidPassword(String password) {
		String pattern = getPasswordPattern();
		// A null or empty password returns false. matches() must fit the whole string, so a valid
		// mix of 27 characters fails.
		if (TextUtils.isEmpty(pattern) || (!TextUtils.isEmpty(password) && password.matches(pattern))) {
			return true;
		}
		return false;
	}
	public static int getMinPasswordLength() {
		return 6;
	}
	public static boolean isNotSpace(char c) {
		return !(c == ' ');
	}
	public static int getMaxPasswordLength() {
		return 26;
	}

	public static boolean isWideChar(char c){
		// True for any char from U+0391 (Greek capital alpha) through U+FFE5 (fullwidth yen sign)
		// inclusive; every ASCII character is false.
		return c>='\u0391'&&c<='\uFFE5';
	}
}
