/*
 * Round-trips a short string through AesCipher with a fresh key, once without an IV and once with
 * a random IV.
 */
package com.cynovio.android.crypto;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Arrays;

public class AesCipherTest {

    @Test
    public void encryptsAndDecryptsInEcbAndCbcMode() {
        byte[] key = AesKeyUtils.generateKey();
        byte[] plain = "device-id".getBytes(UTF_8);
        byte[] ecb = AesCipher.encrypt(plain, key);
        assertArrayEquals(plain, AesCipher.decrypt(ecb, key));

        byte[] iv = AesCipher.generateIv();
        byte[] cbc = AesCipher.encrypt(plain, key, iv);
        // The IV changes the ciphertext, so the two outputs for the same plaintext and key must
        // differ.
        assertFalse(Arrays.equals(ecb, cbc));
        assertArrayEquals(plain, AesCipher.decrypt(cbc, key, iv));
    }
}
