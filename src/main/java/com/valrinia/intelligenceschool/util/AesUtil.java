/*
 * Encrypts and decrypts strings with AES. Key and text are turned into UTF-8 bytes, and the cipher
 * bytes are carried as single-line Base64. Both methods return null on failure instead of
 * throwing.
 */
package com.valrinia.intelligenceschool.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES字符串加解密（AES/ECB/PKCS5Padding，密钥取字符串的UTF-8字节，密文为Base64）
 */
public class AesUtil
{
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 加密，失败（如密钥长度不是16/24/32字节）返回null
     */
    public static String encrypt(String key, String content)
    {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key's byte length picks the AES size: 16 bytes gives AES-128, 24 gives AES-192
            // and 32 gives AES-256; any other length makes init throw, which the catch below
            // handles.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"));
            byte[] encrypted = cipher.doFinal(content.getBytes(UTF_8));
            // NO_WRAP keeps the Base64 on one line with no trailing newline, and decrypt reads it
            // back with the same flag.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解密，失败（如密文为空或不是用该密钥加密的）返回null
     */
    public static String decrypt(String key, String content)
    {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"));
            // A wrong key usually fails the padding check here and ends up in the catch.
            byte[] decrypted = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
            return new String(decrypted, UTF_8);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
