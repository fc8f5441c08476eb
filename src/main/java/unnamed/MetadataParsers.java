/*
 * Parses strings into numbers and returns null instead of throwing.
 */
package unnamed;

public abstract class MetadataParsers {
    /**
     * A blank host names no server.
     */
    public static boolean isBlockedHost(String host) {
        // trim drops leading and trailing characters up to space; a null host throws
        // NullPointerException.
        return host.trim().isEmpty();
    }

    public static Long toLongOrNull(String text) {
        try {
            // Null text, surrounding spaces, or overflow such as 9223372036854775808 all give
            // null.
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Integer toIntOrNull(String text) {
        try {
            // In the same way, 2147483648 or an empty string give null.
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
