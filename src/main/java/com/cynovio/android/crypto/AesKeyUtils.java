/*
 * Generates 128-bit AES keys through the key generator inherited from AesCipher.
 */
package com.cynovio.android.crypto;

public class AesKeyUtils extends AesCipher {

    private static final int KEY_SIZE_BITS = 128;

    public static byte[] generateKey() {
        return generateKey(KEY_SIZE_BITS);
    }
}
