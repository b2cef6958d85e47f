/*
 * Parses Base64 X.509 text into the RSA public key that CryptoUtil encrypts with.
 */
package cn.alletia.nga.net.protocol.codec;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

/**
 * The RSA public key that stat requests are encrypted with.
 */
public final class RsaKey {

    /**
     * Package-private so that CryptoUtil can reach the key.
     */
    final RSAPublicKey key;

    private RsaKey(RSAPublicKey key) {
        this.key = key;
    }

    /** From Base64 X.509 text; null for null or empty text. */
    public static RsaKey parse(String text) {
        if (TextUtils.isEmpty(text)) {
            // Null or empty text means no key, not an error.
            return null;
        }
        try {
            X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(text, Base64.DEFAULT));
            // Bad Base64, a bad spec or a key that is not RSA all end in the
            // IllegalArgumentException below.
            return new RsaKey((RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(spec));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
