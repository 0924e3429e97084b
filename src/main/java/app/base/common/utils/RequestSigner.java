/*
 * Builds the request signature by hashing, with MD5, the request's Gson JSON followed by the
 * stored secret key.
 */
package app.base.common.utils;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名: 请求头 sppid 的值
 */
public final class RequestSigner {

    private RequestSigner() {
    }

    /**
     * MD5(请求 JSON + 签名密钥), 小写十六进制
     */
    public static String sign(Object request) {
        String text = new Gson().toJson(request) + ServiceConfig.getSecretKey();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending; byte -1 becomes 255
                // and prints as "ff", giving 32 hex characters for the 16-byte digest.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
