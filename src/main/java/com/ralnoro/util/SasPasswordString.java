package com.ralnoro.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encoded passwords in configuration: the tag {sas001}, in any case, then Base64 of the UTF-8
 * password.
 */
public class SasPasswordString {

    static final String TAG = "{sas001}";

    public static String decode(String encoded) throws SasPasswordEncodingException {
        if (!encoded.regionMatches(true, 0, TAG, 0, TAG.length())) {
            throw new SasPasswordEncodingException("Not a " + TAG + " encoded password");
        }
        try {
            byte[] bytes = Base64.getDecoder().decode(encoded.substring(TAG.length()));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new SasPasswordEncodingException("Bad Base64 after " + TAG);
        }
    }
}
