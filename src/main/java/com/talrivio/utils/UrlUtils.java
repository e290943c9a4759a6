/*
 * Parses query parameters out of a URL, looks values up by name, and builds form-encoded query
 * strings, all in UTF-8.
 */
package com.talrivio.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class UrlUtils {

    /**
     * Returns null when the URL is not a valid URI; otherwise it returns the decoded pairs in
     * order and also prints each one to standard output.
     */
    public static List<NameValuePair> parseQuery(String url) {
        List<NameValuePair> nameValuePairs = null;
        try {
            nameValuePairs = URLEncodedUtils.parse(new URI(url), "UTF-8");
        } catch (URISyntaxException e) {
            return nameValuePairs;
        }

        for (NameValuePair parameter : nameValuePairs) {
            System.out.println(parameter.getName() + " : " + parameter.getValue());
        }

        return nameValuePairs;
    }

    /**
     * Returns the first value whose name matches exactly, or null when the key or the list is null
     * or no pair matches.
     */
    public static String findValue(List<NameValuePair> pairs, String key) {
        if (key == null || pairs == null) {
            return null;
        }

        for (NameValuePair pair : pairs) {
            if (key.equals(pair.getName())) {
                return pair.getValue();
            }
        }

        return null;
    }

    /**
     * Collects pairs in insertion order, keeping duplicates, and joins them with &. Adding a with
     * 1 2 and then b with x builds a=1+2&b=x, and an empty builder builds an empty string.
     */
    public static class QueryBuilder {
        private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        private String encoding = "UTF-8";

        public QueryBuilder add(String key, String values) {
            params.add(new BasicNameValuePair(key, values));
            return this;
        }

        public String build() {
            StringBuilder query = new StringBuilder();

            for (int i = 0; i < params.size(); i++) {
                // Each pair is encoded on its own, with spaces turned into plus signs and reserved
                // characters percent-escaped.
                query.append(URLEncodedUtils.format(params.subList(i, i + 1), encoding));
                if(i+1 != params.size()){
                    query.append("&");
                }
            }

            return query.toString();
        }
    }
}
