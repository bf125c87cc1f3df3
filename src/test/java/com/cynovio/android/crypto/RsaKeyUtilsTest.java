/*
 * Checks that RSA keys survive encoding and parsing by encrypting a fresh AES key with the parsed
 * public key and recovering it with the parsed private key.
 */
package com.cynovio.android.crypto;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

public class RsaKeyUtilsTest {

    @Test
    public void encryptsWithParsedPublicKeyAndDecryptsWithParsedPrivateKey() {
        KeyPair pair = RsaKeyUtils.generateDefaultKeyPair();
        // Each key is encoded and parsed back, so the round trip is what gets tested, not the
        // generated key objects.
        PublicKey publicKey = RsaKeyUtils.parsePublicKey(RsaKeyUtils.encodePublicKey(pair.getPublic()));
        PrivateKey privateKey = RsaKeyUtils.parsePrivateKey(RsaKeyUtils.encodePrivateKey(pair.getPrivate()));
        byte[] secret = AesKeyUtils.generateKey();

        byte[] encrypted = RsaKeyUtils.encryptWithPublicKey(secret, publicKey);
        assertArrayEquals(secret, RsaKeyUtils.decryptWithPrivateKey(encrypted, privateKey));
    }
}
