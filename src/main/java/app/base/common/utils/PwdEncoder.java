/*
 * Encrypts and decrypts UTF-8 text with AES, using the key string's UTF-8 bytes directly as the
 * key, and carries ciphertext as single-line Base64. encode uses the stored AES key from
 * ServiceConfig and throws on failure. encodeData and decodeData take the key from the caller and
 * turn any failure into an empty string.
 */
package app.base.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding 加解密, 密文为 Base64(NO_WRAP)
 */
public final class PwdEncoder {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private PwdEncoder() {
    }

    /**
     * 密码加密; 加密失败时抛出异常
     */
    public static String encode(String pwd) {
        try {
            return Base64.encodeToString(
                    aes(Cipher.ENCRYPT_MODE, pwd.getBytes(StandardCharsets.UTF_8), ServiceConfig.getAesKey()),
                    Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 加密; 失败时返回 ""
     */
    public static String encodeData(String data, String key) {
        try {
            return Base64.encodeToString(
                    aes(Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 解密; 密文或密钥不对时返回 ""
     */
    public static String decodeData(String data, String key) {
        try {
            return new String(aes(Cipher.DECRYPT_MODE, Base64.decode(data, Base64.NO_WRAP), key),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] aes(int mode, byte[] input, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The key bytes are not derived or padded, so the key string must be 16, 24 or 32 UTF-8
        // bytes long; any other length makes init throw InvalidKeyException.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(input);
    }
}
