package com.zenribex.nas.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Prepares the crypto object of a fingerprint session: an AES key in the Android key store that
 * only an authenticated user may use, and a cipher set up with it. The constructor throws where
 * the key store cannot give such a key.
 */
@TargetApi(Build.VERSION_CODES.M)
public class CryptoObjectCreator {
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String KEY_NAME = "fingerprint_key";

    private final FingerprintManagerCompat.CryptoObject cryptoObject;

    public CryptoObjectCreator() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        keyStore.load(null);
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        generator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .build());
        generator.generateKey();
        Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey(KEY_NAME, null));
        cryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
    }
}
