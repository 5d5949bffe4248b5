/*
 * String helpers: empty checks, MAC address validation and a hex MD5 digest.
 */
package cn.jiguang.device;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public final class StringHelper {
    /**
     * Six pairs of hex digits in either case, joined by colons; a dash-separated address does not
     * match.
     */
    private static final Pattern MAC = Pattern.compile("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");
    private static final String ZERO_MAC = "00:00:00:00:00:00";
    // Android 6.0 起对应用隐藏真实 MAC 时返回的固定值
    private static final String PLACEHOLDER_MAC = "02:00:00:00:00:00";

    private StringHelper() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isValidMac(String mac) {
        // Rejects null, malformed, all-zero and placeholder addresses; "02:00:00:00:00:00" matches
        // the pattern but still returns false.
        return mac != null && MAC.matcher(mac).matches()
                && !ZERO_MAC.equals(mac) && !PLACEHOLDER_MAC.equals(mac);
    }

    /**
     * MD5 十六进制摘要
     */
    public static String encode(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 255 turns the signed byte into 0 to 255, for example -1 becomes 255 and
                // prints as "ff"; the 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 255));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Null when MD5 is unavailable; a null input throws NullPointerException at getBytes.
            return null;
        }
    }
}
