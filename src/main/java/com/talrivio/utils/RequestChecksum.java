package com.talrivio.utils;

import com.talrivio.consumer.ConsumerApp;
import com.talrivio.consumer.driverscore.AppLogger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;

public class RequestChecksum {
    private static String tag = RequestChecksum.class.getSimpleName();

    /**
     * Function to convert byte to hex equivalent
     */
    private static String toHex(byte[] bytes) {
        StringBuilder checksum = new StringBuilder();
        for (byte b : bytes) {
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                checksum.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte)
                        : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return checksum.toString();
    }

    /**
     * Function to compute SHA1 checksum for given text
     */
    private static String sha1(String text) throws NoSuchAlgorithmException,
            UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        md.update(text.getBytes("iso-8859-1"), 0, text.length());
        sha1hash = md.digest();
        return toHex(sha1hash);
    }

    /**
     * This is the Method {@link #computeGetChecksum}, used for Get based calls.
     * </p>
     * The checksum is the SHA-1 hash of the query parameter values, concatenated in key order.
     * @param getUrl query string passed in the api not yet encoded or escaped
     * @return checksum for the given url
     */
    public static String computeGetChecksum(String getUrl) {
        String checksum = "";
        try {
            AppLogger.debug(tag, "--GET--");
            TreeMap<String, String> map = parseQuery(getUrl);
            String value = concatValues(map);
            checksum = sha1(value);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ConsumerApp.debugMode)
            AppLogger.e(tag, "checksum: " + checksum);
        return checksum;
    }

    /**
     * This is the Method {@link #computePostChecksum}, Used for POST based calls.
     * </p>
     * The checksum is the SHA-1 hash of the request parameter values, concatenated in name order.
     * @param requestParams List<NameValuePair> each name and value pair
     * @return checksum for the given list of name values
     */
    public static String computePostChecksum(List<NameValuePair> requestParams) {
        String checksum = "";
        try {
            AppLogger.debug(tag, "--POST--");
            TreeMap<String, String> map = sortParams(requestParams);
            String value = concatValues(map);
            checksum = sha1(value);
            AppLogger.log(checksum);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ConsumerApp.debugMode)
            AppLogger.e(tag, "checksum: " + checksum);
        return checksum;
    }

    /**
     * This is the Method {@link #parseQuery}, parse the query and store it in
     * the map
     *
     * @param getUrl The {@link String} used to parse for & and =
     * @return The {@link TreeMap}.
     * @throws UnsupportedEncodingException The {@link UnsupportedEncodingException}.
     */
    private static TreeMap<String, String> parseQuery(String getUrl) throws UnsupportedEncodingException {
        TreeMap<String, String> parameters = new TreeMap<String, String>();
        String[] parameterArray = getUrl.split("&");
        for (String parameter : parameterArray) {
            int index = parameter.indexOf("=");
            String key = java.net.URLDecoder.decode(
                    index < 0 ? parameter : parameter.substring(0, index), "UTF-8");
            String val = index < 0 ? "" : java.net.URLDecoder.decode(parameter.substring(index + 1), "UTF-8");
            parameters.put(key, val);
        }
        return parameters;
    }

    /**
     * Concatenates all the map values
     *
     * @param params Map which has to concatenate all the values
     * @return Returns the concatenated values
     */
    @SuppressWarnings("rawtypes")
    private static String concatValues(TreeMap<String, String> params) {
        StringBuffer value = new StringBuffer();
        Iterator<String> iter = params.values().iterator();
        while (iter.hasNext()) {
            String str = (String) iter.next();
            if (str != null)
                value.append(str);
        }
        AppLogger.debug(tag, "--value--" + value.toString());

        return value.toString();
    }

    private static TreeMap<String, String> sortParams(
            List<NameValuePair> requestParams) {
        TreeMap<String, String> sortedParams = new TreeMap<String, String>();

        AppLogger.debug(tag, "--requestParams--" + requestParams);

        Collections.sort(requestParams, new NameValuePairComparator());

        for (NameValuePair param : requestParams) {
            sortedParams.put(param.getName(), param.getValue());
        }

        AppLogger.debug(tag, "--sortedParams--" + sortedParams);

        return sortedParams;
    }
}
