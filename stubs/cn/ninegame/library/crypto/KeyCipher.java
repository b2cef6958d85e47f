package cn.ninegame.library.crypto;

import android.util.Base64;

/**
 * Replacement of the outside base library's key cipher: a byte-wise XOR with the key's bytes.
 */
public final class KeyCipher {

    public static final String DEFAULT_KEY = "nga-stub-key";

    public static byte[] decryptBytes(byte[] data, String key) {
        byte[] k = key.getBytes();
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }

    public static byte[] decryptText(String base64, String key) {
        return decryptBytes(Base64.decode(base64, Base64.DEFAULT), key);
    }
}
