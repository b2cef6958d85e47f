/*
 * Encrypt prepends three mark bytes to AES/ECB/PKCS5 ciphertext under a fixed key; decrypt skips
 * them unchecked.
 */
package cn.ninegame.library.crypto;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement of the outside base library's channel cipher: "m90" followed by AES/ECB/PKCS5
 * ciphertext under this replacement's own fixed key.
 */
public final class ChannelCipher {

    private static final byte[] KEY = "nga-stub-channel".getBytes();
    private static final byte[] MARK = {'m', '9', '0'};

    public static byte[] encrypt(byte[] data) {
        byte[] body = run(Cipher.ENCRYPT_MODE, data);
        byte[] out = Arrays.copyOf(MARK, MARK.length + body.length);
        System.arraycopy(body, 0, out, MARK.length, body.length);
        return out;
    }

    public static byte[] decrypt(byte[] data) {
        return run(Cipher.DECRYPT_MODE, Arrays.copyOfRange(data, MARK.length, data.length));
    }

    private static byte[] run(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
