package com.ralnoro.util;

/**
 * Thrown when an encoded password option is not valid {sas001} text.
 */
public class SasPasswordEncodingException extends Exception {

    public SasPasswordEncodingException(String message) {
        super(message);
    }
}
