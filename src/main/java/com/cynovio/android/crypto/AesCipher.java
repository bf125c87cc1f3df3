package com.cynovio.android.crypto;

import androidx.annotation.NonNull;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 알고리즘 Cipher 를 제공하는 클래스.
 */
public class AesCipher {

    private static final String ALGORITHM = "AES";

    private static final String MODE_ECB = "ECB";
    private static final String MODE_CBC = "CBC";

    /**
     * Key 정보를 이용하여 ECB 모드로 복호화한다.
     *
     * @param target 암호화된 정보
     * @param key    AES key
     * @return 복호화된 데이터
     */
    public static byte[] decrypt(byte[] target, @NonNull byte[] key) {
        return doDecrypt(ALGORITHM + "/" + MODE_ECB + "/PKCS5Padding", target, key, null);
    }

    /**
     * Key 정보를 이용하여 ECB 모드로 암호화한다.
     *
     * @param target 암호화할 정보
     * @param key    AES key
     * @return 암호화된 데이터
     */
    public static byte[] encrypt(byte[] target, @NonNull byte[] key) {
        return doEncrypt(ALGORITHM + "/" + MODE_ECB + "/PKCS5Padding", target, key, null);
    }

    /**
     * IV 를 생성한다.
     *
     * @return 랜덤 IV
     */
    public static byte[] generateIv() {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        IvParameterSpec ivs = new IvParameterSpec(iv);
        return ivs.getIV();
    }

    /**
     * keySize 길이의 AES key 를 생성한다.
     *
     * @param keySize 키 사이즈(Bits)
     * @return AES key
     */
    public static byte[] generateKey(int keySize) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance(ALGORITHM);
            generator.init(keySize);
            Key ak = generator.generateKey();
            return ak.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static byte[] doDecrypt(String transformation, byte[] target, @NonNull byte[] key, byte[] iv) {
        try {
            SecretKey aesKey = new SecretKeySpec(key, ALGORITHM);
            IvParameterSpec ivS = iv != null ? new IvParameterSpec(iv) : null;

            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, aesKey, ivS);
            return cipher.doFinal(target);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static byte[] doEncrypt(String transformation, byte[] target, @NonNull byte[] key, byte[] iv) {
        try {
            SecretKey aesKey = new SecretKeySpec(key, ALGORITHM);
            IvParameterSpec ivS = iv != null ? new IvParameterSpec(iv) : null;

            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, ivS);
            return cipher.doFinal(target);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 대칭키와 IV 정보를 이용하여 CBC 모드로 복호화한다.
     *
     * @param target 암호화된 정보
     * @param key    AES key
     * @param iv     복호화에 필요한 IV
     * @return 복호화 된 데이터
     */
    public static byte[] decrypt(byte[] target, @NonNull byte[] key, byte[] iv) {
        return doDecrypt(ALGORITHM + "/" + MODE_CBC + "/PKCS5Padding", target, key, iv);
    }

    /**
     * 대칭키와 IV 정보를 이용하여 CBC 모드로 암호화한다.
     *
     * @param target 암호화할 정보
     * @param key    AES key
     * @param iv     암호화에 필요한 IV
     * @return 암호화 된 데이터
     */
    public static byte[] encrypt(byte[] target, @NonNull byte[] key, byte[] iv) {
        return doEncrypt(ALGORITHM + "/" + MODE_CBC + "/PKCS5Padding", target, key, iv);
    }
}
