/*
 * Computes MD5 digests of text as lowercase hex, either the full 32 characters or the middle 16.
 */
package io.dcloud.youchat.utils;

import java.security.MessageDigest;

public class MD5Helper {
	public static String encrypt32(String text){
		try{
			// getBytes uses the platform default charset, so non-ASCII text hashes according to
			// that charset.
			byte[] md5Byte = MessageDigest.getInstance("MD5").digest(text.getBytes()); // 32位
			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < md5Byte.length; i++) {
				int val = md5Byte[i] & 0xff;
				// Pads bytes below 16 with a leading zero so each byte gives exactly two hex
				// digits.
				if (val < 16) hexValue.append("0");
				hexValue.append(Integer.toHexString(val));
			}
			return hexValue.toString().toLowerCase();
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
	
	public static String encrypt16(String text){
		 // Takes hex characters 8 through 23, the middle 16 of the 32.
		 return encrypt32(text).substring(8, 24);
	}
	public static void main(String[] args) {
		System.out.println(encrypt32("202111012231046012000000111101705104829").toUpperCase());
		System.out.println(encrypt16("202111012231046012000000111101705104829").toUpperCase());
	}
}
