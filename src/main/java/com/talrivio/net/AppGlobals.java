/*
 * Static holders shared across the process: one Gson instance, and an AppMode that stays null
 * until some code assigns it.
 */
package com.talrivio.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrivio.jsonclassnames.AppMode;

public class AppGlobals {
	
	public static Gson gson = new GsonBuilder().create();
	
	public static AppMode appMode;

}
