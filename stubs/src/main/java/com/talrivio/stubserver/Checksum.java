// Stand-in server: the app's request checksum (the scheme of com.talrivio.utils.RequestChecksum), to verify the `checksum` header.
package com.talrivio.stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

final class Checksum {

    private Checksum() {
    }

    /**
     * What the app sends for a GET: the query as the URI decodes it is split on '&', each part at its first '=',
     * key and value decoded again; "" where the app's own parse fails (no query, a part without '=', a bad escape).
     */
    static String ofQuery(String query) {
        if (query == null) {
            return "";
        }
        try {
            Map<String, String> params = new TreeMap<String, String>();
            for (String part : query.split("&")) {
                int index = part.indexOf('=');
                params.put(URLDecoder.decode(part.substring(0, index), "UTF-8"),
                        URLDecoder.decode(part.substring(index + 1), "UTF-8"));
            }
            return ofValues(params);
        } catch (Exception e) {
            return "";
        }
    }

    /** SHA-1 (lower-case hex) of the non-null values concatenated in key order, as ISO-8859-1 bytes. */
    static String ofValues(Map<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (String value : new TreeMap<String, String>(params).values()) {
            if (value != null) {
                text.append(value);
            }
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.toString().getBytes(StandardCharsets.ISO_8859_1))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
