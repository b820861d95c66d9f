/*
 * Declares one static string map shared by every instance, beside put and get.
 */
package com.melriren.mobile.edusch.model;

import java.util.HashMap;

public class NickNameCache {

	private static HashMap<String, String> NickCache = new HashMap<String, String>();
	public void put(String strIM, String strNickName) {
	}

	public String get(String telKey) {
		return null;
	}
}
