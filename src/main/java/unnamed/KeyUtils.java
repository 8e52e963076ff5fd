/*
 * Turns any string into a fixed-length hex key by hashing its UTF-8 bytes, so equal strings always
 * map to the same key.
 */
package unnamed;

import java.security.MessageDigest;

public class KeyUtils {

    /** The MD5 of the UTF-8 bytes of s as 32 lower-case hex digits, so equal s give equal keys. */
    public static String toKey(String s) {
        try {
            StringBuilder key = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                // %02x prints a negative byte as its unsigned value, so each of the 16 digest
                // bytes gives exactly two digits.
                key.append(String.format("%02x", b));
            }
            return key.toString();
        } catch (Exception e) {
            // Java platforms must provide both MD5 and UTF-8, so the checked exceptions are
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
