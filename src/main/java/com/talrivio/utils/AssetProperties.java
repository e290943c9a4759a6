/*
 * Reads a single value from a properties file in the app's assets, opening and parsing the whole
 * file on every call.
 */
package com.talrivio.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AssetProperties {

    /**
     * Returns null when the file loads but lacks the key, and an empty string when the file cannot
     * be opened or read; the stream is closed in finally in both cases.
     */
    public static String readAssetProperty(Context context, String propertyFileName,
                                           String propertyKey) {
        InputStream inputStream = null;
        Properties props = new Properties();
        try {
            AssetManager assetManager = context.getAssets();
            inputStream = assetManager.open(propertyFileName);
            props.load(inputStream);
            return props.getProperty(propertyKey);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }finally {
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
