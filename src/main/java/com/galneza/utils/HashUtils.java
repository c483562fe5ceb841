/*
 * Computes lower-case hex digests. hash gives SHA-1 of UTF-8 text, md5 gives MD5 of UTF-8 text,
 * and fileHash streams a file through MD5 in 8 KB chunks. All three pass the raw digest bytes to
 * hex, which writes two digits per byte, so an MD5 result has 32 characters and a SHA-1 result has
 * 40. md5Digest turns a missing MD5 algorithm into an IllegalStateException, while hash leaves
 * NoSuchAlgorithmException to its caller.
 */
package com.galneza.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex digests: md5 of text and files, and the SHA-1 name hash of the package folder.
 */
public class HashUtils {

    public static String hash(String text) throws NoSuchAlgorithmException {
        return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String md5(String text) {
        MessageDigest digest = md5Digest();
        return hex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * md5 of the file's bytes, or "" when it can't be read.
     */
    public static String fileHash(File file) {
        MessageDigest digest = md5Digest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // Reading stops at end of stream, when read returns -1.
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return hex(digest.digest());
    }

    private static MessageDigest md5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x pads every byte to two digits, so 0x0a gives "0a", and a negative byte such as
            // -1 gives "ff".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
