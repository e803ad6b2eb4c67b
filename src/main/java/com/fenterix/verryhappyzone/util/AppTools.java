package com.fenterix.verryhappyzone.util;

public class AppTools {

	/** True when s is null or empty. */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
