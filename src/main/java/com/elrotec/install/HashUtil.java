/*
 * RSA encryption and decryption with PKCS#1 v1.5 padding, where keys, ciphertext and results pass
 * as Base64 text. Every failure, such as a bad key or text that is too long, leaves as a thrown
 * Exception.
 */
package com.elrotec.install;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 加解密，密钥与密文均为 Base64
 */
public class HashUtil {
    /**
     * PKCS1 padding limits the plain text to the key size minus 11 bytes, for example 117 bytes
     * for a 1024-bit key. Each output is one block of the key size, 128 bytes for 1024 bits.
     */
    public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Encrypts with a Base64 X.509 public key and returns Base64.
     */
    public static String encryptWithKey(String text, String key) throws Exception {
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // NO_WRAP gives a single line with no line breaks.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * Decrypts Base64 text with a Base64 PKCS#8 private key.
     */
    public static String decryptWithKey(String text, String key) throws Exception {
        PrivateKey privateKey = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // DEFAULT decoding also reads text made with NO_WRAP.
        return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
