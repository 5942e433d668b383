/*
 * Hashes files and strings with MessageDigest and formats the digest as hex through HEX_DIGITS.
 * Failures are printed and yield an empty string.
 */
package com.tallatix.foundation.http;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public final class HashUtils {

    public static String computeFileMd5(File file) {
        String result = "";
        // A missing file returns an empty result without touching the digest.
        if (!file.exists()) {
            return result;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len;
            // Feeds the file in 1024-byte chunks, using only the len bytes actually read.
            while ((len = fis.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            fis.close();
            final byte[] bytes = digest.digest();
            result = toHex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isValidMd5(String md5) {
        // Checks only that the value is non-null and has length 32, not which characters it holds.
        return md5 != null && md5.length() == 32;
    }

    private static final char[] HEX_DIGITS = {};

    private static String toHex(byte[] src) {
        StringBuilder hex = new StringBuilder(src.length * 2);
        for (byte b : src) {
            // High nibble first: byte 0xA5 becomes HEX_DIGITS[10] followed by HEX_DIGITS[5].
            hex.append(HEX_DIGITS[(b & 0xF0) >>> 4])
                    .append(HEX_DIGITS[b & 0x0F]);
        }
        return hex.toString();
    }

    public static String computeMd5(String src) {
        StringBuffer buffer = new StringBuffer();
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // on devices with different defaults.
            mDigest.update(src.getBytes());
            buffer.append(toHex(mDigest.digest()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }
}
