/*
 * Reads the main map UI configuration as a JSON string from the given preferences and parses it
 * with the shared Gson into MainMapUIConfigs; when the key is absent it logs an error and returns
 * null.
 */
package com.talrivio.utils;

import android.content.SharedPreferences;

import com.talrivio.consumer.driverscore.AppLogger;
import com.talrivio.consumer.model.MainMapUIConfigs;

public class MainMapUIConfigLoader {
	private static final String tag = MainMapUIConfigLoader.class.getSimpleName();
	
	public static MainMapUIConfigs loadConfigs(SharedPreferences userPrefs){
		String str = userPrefs.getString(AppConfig.UI_CONFIG_OPTIONS_KEY, null);
		MainMapUIConfigs uiConfigs = null;
		if(str != null){
			uiConfigs = GsonHolder.getGson().fromJson(str, MainMapUIConfigs.class);
		}else{
			AppLogger.e(tag, "No configurations found for Main Map UI.");
		}
		return uiConfigs;
	}
}
