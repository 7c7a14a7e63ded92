/*
 * Signs a request by building the string to sign from method, an empty MD5 line, content type,
 * date and resource, joined with newlines. It takes an HMAC-SHA1 of that string with licence as
 * the key, Base64-encodes the digest and returns a 10-character slice. Any failure is printed and
 * gives null.
 */
package com.zenribex.dmcsdk.util;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SsigTool {
    private static final String MAC_NAME = "HmacSHA1";
    private static final String ENCODING = "UTF-8";
    /**
     * Used as the HMAC key for every signature, so changing it changes every ssig produced.
     */
    private static String licence = "YOUR_SSIG_LICENCE";

    public static String getSsig(String method, String content, String contentType, String date, String resource){
        StringBuilder builder = new StringBuilder();
        builder.append(method).append("\n");
        builder.append("").append("\n"); //String-To-Sign =HTTP.Method + \n + MD5 + \n + Content-Type + \n + Date + \n + CanonicalizedResource
        builder.append(contentType).append("\n");
        builder.append(date).append("\n");
        builder.append(resource);
        String stringToSign = builder.toString();
        String ssig = null;
        try {
            byte[] bytes = HmacSHA1Encrypt(stringToSign, licence);
            // Flag 0 is Base64.DEFAULT. A 20-byte SHA-1 digest encodes to 28 characters plus a
            // trailing newline, so the indices 5 to 15 are always in range and yield characters 5
            // to 14.
            ssig = Base64.encodeToString(bytes, 0).substring(5, 15);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssig;
    }
    /**
     * Key and text are both encoded as UTF-8, so a non-ASCII key or resource gives the same bytes
     * on every device.
     */
    private static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey) throws Exception {
        byte[] data = encryptKey.getBytes(ENCODING);
        // 根据给定的字节数组构造一个密钥,第二参数指定一个密钥算法的名称
        SecretKey secretKey = new SecretKeySpec(data, MAC_NAME);
        // 生成一个指定 Mac 算法 的 Mac 对象
        Mac mac = Mac.getInstance(MAC_NAME);
        // 用给定密钥初始化 Mac 对象
        mac.init(secretKey);
        byte[] text = encryptText.getBytes(ENCODING);
        // 完成 Mac 操作
        return mac.doFinal(text);
    }
}
