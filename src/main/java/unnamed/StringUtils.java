/*
 * Lenient integer parsing that falls back to a default instead of throwing.
 */
package unnamed;

public class StringUtils {

    /** Parses s as a decimal int; null or text that does not parse gives defValue. */
    public static int toInt(String s, int defValue) {
        try {
            // The trim lets padded text such as " 42 " parse to 42.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }
}
