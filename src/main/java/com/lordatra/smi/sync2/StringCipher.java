/*
 * Keeps a lazily created singleton that encrypts and decrypts strings with a javax.crypto Cipher,
 * and also offers a standalone byte-XOR helper. The password, the cipher transformation and the
 * key-factory algorithm are all produced by decode from the shared static char table. encrypt and
 * decrypt derive a fresh key through deriveKey on every call and then Base64-encode or
 * Base64-decode around the cipher. Static counter and stateA are stepped modulo 128 across
 * methods.
 */
package com.lordatra.smi.sync2;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Encrypts and decrypts strings with a key derived from a fixed password.
 */
public final class StringCipher {
    private static int counter = 1;
    private static int stateA = 0;
    /**
     * With forwardOrder true, decode reads the source bytes. Otherwise reverseOrder chooses
     * between the chars argument and the codes array.
     */
    private static boolean forwardOrder = true;
    private static boolean reverseOrder = true;
    /**
     * Subtracted from every table value that decode reads.
     */
    private static int offset;
    private static char[] charTable = new char[]{};
    private static StringCipher instance;

    static {
        offset = 129;
    }

    private String password;

    private StringCipher(String password) {
        this.password = password;
    }

    /**
     * Creates the instance on first use. If construction throws, it returns null and leaves
     * instance unset, so the next call tries again.
     */
    public static StringCipher getInstance() {
        int next = stateA + 95;
        counter = next % 128;
        if (StringCipher.instance == null) {
            try {
                StringCipher.instance = new StringCipher(
                        decode(127, null, (int[]) null, "").intern());
            } catch (Exception ex) {
                return null;
            }
        }
        final StringCipher sr = StringCipher.instance;
        int after = counter + 15;
        stateA = after % 128;
        if (after % 2 != 0) {
            ((StringCipher) null).superHashCode();
        }
        return sr;
    }

    /**
     * XORs the key bytes with the input bytes, repeating the input as needed.
     */
    public static byte[] xor(byte[] input, byte[] key) {
        int next = stateA + 3;
        counter = next % 128;
        if (next % 2 != 0) {
            if (input == null) {
                return key;
            }
        } else {
            ((StringCipher) null).superHashCode();
            if (input == null) {
                return key;
            }
        }
        int after = counter + 121;
        stateA = after % 128;
        if (key != null) {
            byte[] output = new byte[key.length];
            int length = key.length;
            int inputLength = input.length;
            int j = 0;
            int i = 0;
            while (j < length) {
                if (inputLength == i) {
                    int wrap = stateA + 89;
                    counter = wrap % 128;
                    i = 0;
                }
                output[j] = (byte) (key[j]
                        ^ input[i]);
                j++;
                i++;
            }

            return output;
        } else {
            return key;
        }
    }

    /**
     * Decodes an obfuscated string by reading the source in reverse and
     * mapping each value through the shared table.
     */
    private static String decode(int shift, String chars, final int[] codes,
            String source) {
        try {
            byte[] bytes = null;
            // A null source leaves bytes null, which the forward branch below dereferences.
            if (source != null) {
                int next = counter + 21;
                stateA = next % 128;
                bytes = source.getBytes("");
            }
            char[] input = chars != null ? chars.toCharArray() : null;
            char[] c = charTable;
            int l = offset;
            int i = 0;
            if (!forwardOrder) {
                if (reverseOrder) {
                    int next = stateA + 101;
                    counter = next % 128;
                    int length = input.length;
                    char[] g = new char[length];
                    for (; i < length; i++) {
                        // Reads the input from its last char to its first, subtracts shift to get
                        // a table index, then subtracts offset from the table value.
                        g[i] = (char) (c[input[length - 1 - i] - shift] - l);
                    }
                    return new String(g);
                }
                int length = codes.length;
                char[] g = new char[length];
                while (i < length) {
                    g[i] = (char) (c[codes[length - 1 - i] - shift] - l);
                    i++;
                    int next = counter + 103;
                    stateA = next % 128;
                }
                return new String(g);
            }
            int next = counter + 45;
            stateA = next % 128;
            int length = bytes.length;
            char[] g = new char[length];
            if (next % 2 != 0) {
                i = 1;
            }
            for (; i < length; i++) {
                // The forward branch adds shift to each byte, where the other branches subtract
                // it.
                g[i] = (char) (c[bytes[length - 1 - i] + shift] - l);
            }
            return new String(g);
        } catch (Throwable e) {
            // Any failure, checked ones included, propagates unchecked.
            throw sneakyThrow(e);
        }
    }

    /**
     * The plaintext is turned into bytes with the platform default charset, so decrypt must run
     * with a matching charset to restore the text. Base64 flag 0 is DEFAULT, which inserts line
     * breaks into long output.
     */
    public final String encrypt(final String plaintext)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        final Cipher c
                = Cipher.getInstance(decode(127, null,
                        (int[]) null, "").intern());
        c.init(Cipher.ENCRYPT_MODE, deriveKey());
        final byte[] plaintextBytes = plaintext.getBytes();
        final byte[] cipherBytes = c.doFinal(plaintextBytes);
        final String encrypted = new String(Base64.encodeToString(cipherBytes, 0));
        int next = stateA + 23;
        counter = next % 128;

        return encrypted;
    }

    /**
     * Unlike encrypt, this method declares no checked exceptions; crypto and Base64 failures reach
     * the caller unchecked through sneakyThrow.
     */
    public final String decrypt(final String encrypted) {
        try {
            final Cipher c = Cipher.getInstance(decode(127, null,
                    (int[]) null, "").intern());
            c.init(Cipher.DECRYPT_MODE, deriveKey());
            byte[] cipherBytes = Base64.decode(encrypted.getBytes(), 0);
            final byte[] plaintextBytes = c.doFinal(cipherBytes);
            final String plainText = new String(plaintextBytes);
            int next = counter + 55;
            stateA = next % 128;

            return plainText;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

    }

    private SecretKey deriveKey() throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        SecretKeyFactory skf = SecretKeyFactory.getInstance(
                decode(127, null,
                        (int[]) null, "").intern());
        PBEKeySpec spec;
        // The salt is the password's own bytes in the default charset, with 20 iterations and a
        // 256-bit key length, so every call derives the same key for the same password.
        spec = new PBEKeySpec(password.toCharArray(), password.getBytes(), 20,
                256);
        SecretKey m = skf.generateSecret(spec);

        int next = counter + 17;
        stateA = next % 128;
        return m;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
