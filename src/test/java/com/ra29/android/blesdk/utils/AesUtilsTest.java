package com.ra29.android.blesdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtilsTest {
    private static final byte[] KEY = "lock-secret-16by".getBytes();
    private static final byte[] PLAIN = "0123456789abcdef0123456789ABCDEF".getBytes();

    @Test
    public void encryptIsCbcWithTheFixedIv() throws Exception {
        byte[] encrypted = AesUtils.encrypt(PLAIN, KEY);
        assertFalse(Arrays.equals(PLAIN, encrypted));
        Cipher cbc = Cipher.getInstance("AES/CBC/NoPadding");
        cbc.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec("Zjlock1234567890".getBytes()));
        assertArrayEquals(PLAIN, cbc.doFinal(encrypted));
    }

    @Test
    public void decryptUndoesEncryptAndBadKeysOrBlocksGiveNull() {
        assertArrayEquals(PLAIN, AesUtils.decrypt(AesUtils.encrypt(PLAIN, KEY), KEY));
        assertNull(AesUtils.encrypt(PLAIN, "short-key".getBytes()));
        assertNull(AesUtils.decrypt(PLAIN, "short-key".getBytes()));
        assertNull(AesUtils.encrypt(Arrays.copyOf(PLAIN, 30), KEY));
    }
}
