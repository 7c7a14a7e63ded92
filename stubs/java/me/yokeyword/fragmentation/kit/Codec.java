// Stand-in for the Fragmentation fork's XDroid-style codec helpers (me.yokeyword.fragmentation.kit.Codec).
package me.yokeyword.fragmentation.kit;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Codec {

    /** Standard Base64 without line breaks; decoding also accepts wrapped input. */
    public static class BASE64 {

        public static byte[] encode(byte[] data) {
            return Base64.encode(data, Base64.NO_WRAP);
        }

        public static String encodeToString(byte[] data) {
            return Base64.encodeToString(data, Base64.NO_WRAP);
        }

        public static byte[] decode(byte[] data) {
            return Base64.decode(data, Base64.DEFAULT);
        }

        public static byte[] decode(String data) {
            return Base64.decode(data, Base64.DEFAULT);
        }
    }

    public static class MD5 {

        /** The MD5 of the UTF-8 bytes of value, as 32 lower-case hex digits. */
        public static String getMD5(String value) {
            try {
                byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(Charset.forName("UTF-8")));
                StringBuilder sb = new StringBuilder(digest.length * 2);
                for (byte b : digest) {
                    sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
                }
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
