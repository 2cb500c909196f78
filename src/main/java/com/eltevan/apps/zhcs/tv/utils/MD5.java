package com.eltevan.apps.zhcs.tv.utils;

import com.eltevan.apps.zhcs.tv.BuildConfig;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes.
	 */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The url signed for the server: p is the application id, t the time and
	 * k = md5(p + t + password_key). Callers append their own "&name=value" pairs.
	 */
	public static String setUrl(String url, String time) {
		String p = BuildConfig.APPLICATION_ID;
		return url + "?p=" + p + "&t=" + time + "&k=" + getMD5(p + time + ApiConstant.password_key);
	}
}
