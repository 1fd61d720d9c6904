/*
 * Verifies a signature over purchase data. verifyPurchase first rejects missing input, then
 * decodes the base64 X.509 key into an RSA public key and checks the base64 signature over the
 * data's bytes with SHA1withRSA. Every failure, including a thrown exception, ends in a logged
 * false, so callers only ever get a boolean.
 */
package mobi.quarador.music.standard.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature against the app's Play public key (base64 X.509). Data without
 * a key or a signature never passes.
 */
final class Security {
    private static final String TAG = "IABUtil/Security";

    private Security() {
    }

    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // TextUtils.isEmpty is true for null as well as for empty text, so null inputs stop here
        // instead of throwing.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The bytes come from the platform's default charset. They must match the bytes that
            // were signed, or the check fails.
            sig.update(signedData.getBytes());
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }
}
