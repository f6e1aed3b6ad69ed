/*
 * Decodes Base64 into a UTF-8 string. Base64.decode throws IllegalArgumentException on bad input.
 */
package com.elrotec.install;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Decoder {

    /**
     * Decodes with android.util.Base64 flags into UTF-8 text.
     */
    public static String decodeBase64WithFlags(String text, int flags) {
        return new String(Base64.decode(text, flags), StandardCharsets.UTF_8);
    }
}
