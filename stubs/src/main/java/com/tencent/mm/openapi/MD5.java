// Stand-in for the WeChat open SDK's MD5 helper (com.tencent.mm.openapi.MD5): lower-case hex MD5
// through java.security.MessageDigest.
package com.tencent.mm.openapi;

import java.security.MessageDigest;

public class MD5 {

	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder();
			for (byte b : md) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
