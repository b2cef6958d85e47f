/*
 * Encrypts JSON with an RSA public key for stat uploads, and passes raw bytes to ChannelCipher.
 */
package cn.alletia.nga.net.protocol.codec;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

import org.json.JSONObject;

public final class CryptoUtil {

    /** Base64 of RSA/ECB/PKCS1Padding over the UTF-8 text, in blocks of the key size less 11. */
    public static String encrypt(RsaKey rsaKey, JSONObject json) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, rsaKey.key);
            byte[] text = json.toString().getBytes(StandardCharsets.UTF_8);
            // PKCS#1 v1.5 padding costs 11 bytes per block; a 2048-bit key gives 256 − 11 = 245
            // bytes.
            int block = rsaKey.key.getModulus().bitLength() / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A 600-byte text goes as blocks of 245, 245 and 110 bytes, each giving 256 bytes of
            // ciphertext: 768 bytes before Base64. Empty text gives an empty string.
            for (int i = 0; i < text.length; i += block) {
                out.write(cipher.doFinal(text, i, Math.min(block, text.length - i)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any cipher or key failure surfaces as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public static byte[] encryptBytes(byte[] bytes) {
        return cn.ninegame.library.crypto.ChannelCipher.encrypt(bytes);
    }
}
