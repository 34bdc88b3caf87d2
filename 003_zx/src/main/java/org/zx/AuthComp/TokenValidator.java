/*
 * Checks the shape of a session token without any network call: a fixed prefix, then a user id and
 * three numeric fields.
 */
package org.zx.AuthComp;

import java.util.StringTokenizer;

public class TokenValidator {

	/**
	 * StringTokenizer treats each character of the separator as a delimiter, so a single $ also
	 * splits, and runs of $ produce no empty fields.
	 */
	private static String tokenPrefix = "token", separator = "$$";

	/**
	 * Checks that the token has the expected prefix and fields.
	 */
	public static boolean isValidToken(String sessionToken) {
		boolean flag = true;
		try {
			parseToken(sessionToken);
		} catch (Exception e) {
			flag = false;
			System.out.println("verify token schema failed: " + e);
		}
		return flag;
	}

	private static void parseToken(String sessionToken) throws Exception {
		try {
			// "token$$42$$1$$1000$$60" passes. A null token, a missing field, or a non-numeric or
			// out-of-range number throws, and isValidToken then returns false. Fields after the
			// fifth are never checked.
			StringTokenizer t = new StringTokenizer(sessionToken, separator);
			String prefix = t.nextToken();
			if (!tokenPrefix.equals(prefix))
				throw new Exception("PRE_FIX not equal");
			String userId = t.nextToken();
			int userType = Integer.parseInt(t.nextToken());
			long createTime = Long.valueOf(t.nextToken());
			int expire = Integer.valueOf(t.nextToken());
			System.out.println("pass: " + userId + userType + createTime
					+ expire);
		} catch (Exception e) {
			throw e;
		}
	}
}
