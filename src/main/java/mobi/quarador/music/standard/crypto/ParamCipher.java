/*
 * Encrypts and decrypts strings with AES-CBC and PKCS5 padding. setKey must run first: it turns a
 * passphrase into a 16-byte key that later calls share through a static field. encrypt puts a
 * fresh random 16-byte IV before the ciphertext and Base64-encodes both, and decrypt undoes that
 * layout. Output therefore decrypts only under the same key.
 */
package mobi.quarador.music.standard.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The EscapeX protocol's encoding of form fields and replies: AES-CBC under a key derived from
 * the setting R.string.param_cipher_key, with a random IV sent before the ciphertext, all in
 * Base64. SysApplication sets the key at start.
 */
public final class ParamCipher {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static SecretKeySpec key;

    private ParamCipher() {
    }

    public static void setKey(String secret) {
        try {
            // Only the first 16 of SHA-256's 32 bytes are kept, giving an AES-128 key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encrypt(String text) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A new IV on every call makes equal texts encrypt to different output.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // The layout is IV then ciphertext. For example, 5 bytes of text pad to one 16-byte block,
        // giving 32 bytes before Base64.
        byte[] message = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, message, IV_LENGTH, sealed.length);
        return Base64Encoder.encode(message);
    }

    public static String encode(String text) throws Exception {
        return encrypt(text);
    }

    public static String decrypt(String text) throws Exception {
        // Trimming drops surrounding whitespace, such as a trailing newline, which the Base64
        // decoder would reject.
        byte[] message = Base64.getDecoder().decode(text.trim());
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(message, 0, IV_LENGTH));
        // The IV is read from the first 16 bytes and the rest is decrypted, mirroring encrypt's
        // layout.
        return new String(cipher.doFinal(message, IV_LENGTH, message.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
