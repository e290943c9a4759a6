/*
 * Lazily builds one shared Gson that reads and writes only fields marked with @Expose, and returns
 * that same instance on later calls.
 */
package com.talrivio.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHolder {
	private static Gson gson = null;

	public static Gson getGson() {
		Gson returnGson = null;
		if (gson == null) {
			final Gson gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			returnGson = gsonBuilder;
			gson = gsonBuilder;
		} else {
			returnGson = gson;
		}
		return returnGson;
	}
}
