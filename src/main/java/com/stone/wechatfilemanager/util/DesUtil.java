/*
 * Decrypts Base64 text that was encrypted with DES in CBC mode with PKCS5 padding, using a fixed
 * IV and a key taken from a string's bytes. createCipher builds the cipher for whichever mode it
 * is given, and decrypt feeds it the decoded bytes and turns the plaintext back into a String.
 */
package com.stone.wechatfilemanager.util;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtil {
    private static final byte[] IV = "12345678".getBytes();

    public static String decrypt(String key, String data) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = createCipher(key, Cipher.DECRYPT_MODE);
        // The plaintext bytes become a String through the platform default charset, the same
        // charset used for the key bytes.
        byte[] bytes = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(bytes);
    }

    private static Cipher createCipher(String key, int mode) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException {
        // DESKeySpec reads the first 8 bytes of the key and throws InvalidKeyException if there
        // are fewer.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(IV);
        cipher.init(mode, secretKey, iv);
        return cipher;
    }
}
