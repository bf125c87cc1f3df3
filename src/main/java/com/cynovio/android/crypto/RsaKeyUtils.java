/*
 * Provides RSA helpers that generate key pairs and turn keys into X.509 (public) or PKCS#8
 * (private) byte encodings and parse them back. They also encrypt data with a public key and
 * decrypt it with the matching private key, using PKCS#1 v1.5 padding. Every method here that
 * catches an exception prints its stack trace and returns null, so callers must check for null
 * instead of catching.
 */
package com.cynovio.android.crypto;

import androidx.annotation.NonNull;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.EncodedKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaKeyUtils {

    private static final String KEY_ALGORITHM = "RSA";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final int DEFAULT_KEY_SIZE = 2048;

    /**
     * With a 2048-bit key and PKCS#1 padding, the input can be at most 245 bytes (a 256-byte
     * modulus minus 11 bytes of padding). Longer input makes doFinal throw, and the method then
     * returns null.
     */
    public static byte[] encryptWithPublicKey(byte[] target, @NonNull PublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(target);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static PublicKey parsePublicKey(byte[] source) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(source));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] decryptWithPrivateKey(byte[] target, @NonNull PrivateKey privateKey){
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return cipher.doFinal(target);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] encodePublicKey(PublicKey publicKey) {
        // Wraps the key's encoded bytes in an X.509 spec and reads them back, so the result has
        // the same byte content as getEncoded; parsePublicKey reverses it.
        EncodedKeySpec encodedKeySpec = new X509EncodedKeySpec(publicKey.getEncoded());
        return encodedKeySpec.getEncoded();
    }

    public static byte[] encodePrivateKey(PrivateKey privateKey) {
        EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(privateKey.getEncoded());
        return encodedKeySpec.getEncoded();
    }

    /**
     * Expects PKCS#8 bytes, such as those produced by encodePrivateKey.
     */
    public static PrivateKey parsePrivateKey(byte[] source) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(source));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static KeyPair generateDefaultKeyPair() {
        return generateKeyPair(DEFAULT_KEY_SIZE);
    }

    public static KeyPair generateKeyPair(int keySize) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
            // A new SecureRandom supplies the randomness for each key pair.
            generator.initialize(keySize, new SecureRandom());
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

}
