/*
 * Keeps one 21-character random token in a static field and persists it through
 * SharedPreferencesStore under a key produced by decodeString. getToken prefers the in-memory
 * value, then the persisted one, and otherwise generates a new token with generateToken and saves
 * it through setToken. refreshToken replaces only the in-memory token and does not write it to the
 * store. decodeString builds strings by looking up characters in alphabet and subtracting offset,
 * reading its input from the end, so the static initializer must call initDecoder before
 * tokenAlphabet is decoded.
 */
package com.lordatra.smi.util;

import java.security.SecureRandom;

public final class TokenStore {
    /**
     * Lookup table and subtracted constant used by decodeString; both are set in initDecoder.
     */
    private static char[] alphabet;
    private static int offset;
    /**
     * Mode flags that choose which decodeString input is read: reverseMode takes the byte path
     * first, and plainMode picks the char path over the int-array path.
     */
    private static boolean plainMode;
    /**
     * Counters that methods update modulo 128 (range 0 to 127); neither feeds into a returned
     * token.
     */
    private static int lastIndex;
    private static boolean reverseMode;
    private static final SecureRandom random;
    private static final char[] tokenAlphabet;
    private static String token;
    private static int index;

    static {
        TokenStore.index = 1;
        initDecoder();
        random = new SecureRandom();
        tokenAlphabet = decodeString(127, null, null, "").intern().toCharArray();
        TokenStore.token = null;
        final int n = TokenStore.lastIndex + 61;
        TokenStore.index = n % 128;
        if (n % 2 != 0) {}
    }

    /**
     * Only one argument is read, depending on the mode flags: substring's bytes, indices or input.
     * Each output character is table[value + or - shift] minus offset, taken from the end of the
     * input, so the result comes out reversed.
     */
    private static String decodeString(final int shift, final String input, final int[] indices, final String substring) {
        try {
            Object bytesSource = substring;
            final Object charsSource = input;
            if (substring != null) {
                final int counter = TokenStore.index + 41;
                TokenStore.lastIndex = counter % 128;
                bytesSource = substring.getBytes("");
            }
            final byte[] bytes = (byte[]) bytesSource;
            final char[] chars = input != null ? input.toCharArray() : (char[]) charsSource;
            final char[] table = TokenStore.alphabet;
            final int offset = TokenStore.offset;
            int position = 0;
            if (TokenStore.reverseMode) {
                final int length = bytes.length;
                final char[] result = new char[length];
                while (position < length) {
                    final int counter = TokenStore.index + 113;
                    TokenStore.lastIndex = counter % 128;
                    if (counter % 2 != 0) {
                        result[position] = (char) (table[bytes[length >>> 0 >> position] << shift] - offset);
                        position += 55;
                        continue;
                    }
                    result[position] = (char) (table[bytes[length - 1 - position] + shift] - offset);
                    position++;
                }
                return new String(result);
            }
            if (!TokenStore.plainMode) {
                final int length = indices.length;
                final char[] result = new char[length];
                for (; position < length; position++) {
                    result[position] = (char) (table[indices[length - 1 - position] - shift] - offset);
                }
                return new String(result);
            }
            final int counter = TokenStore.index + 25;
            TokenStore.lastIndex = counter % 128;
            final int length = chars.length;
            final char[] result = new char[length];
            final int nextCounter = TokenStore.lastIndex + 113;
            TokenStore.index = nextCounter % 128;
            for (; position < length; position++) {
                result[position] = (char) (table[chars[length - 1 - position] - shift] - offset);
            }
            return new String(result);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static void initDecoder() {
        TokenStore.reverseMode = true;
        TokenStore.alphabet = new char[] {};
        TokenStore.offset = 110;
        TokenStore.plainMode = true;
    }

    public static String getToken() {
        final String stored = TokenStore.token;
        String token;
        // An empty in-memory token counts as absent, so the method falls back to the store.
        if (stored != null && !stored.isEmpty()) {
            final int counter = TokenStore.lastIndex + 7;
            TokenStore.index = counter % 128;
            token = TokenStore.token;
        }
        else if (SharedPreferencesStore.contains(decodeString(127, null, null, "").intern())) {
            token = SharedPreferencesStore.getString(decodeString(127, null, null, "").intern(), null);
        }
        else {
            token = null;
        }
        // Only a null result triggers generation, and the new token is both cached and persisted
        // through setToken.
        if (token == null) {
            token = generateToken(TokenStore.random, TokenStore.tokenAlphabet);
            setToken(token);
        }
        decodeString(127, null, null, "").intern();
        decodeString(127, null, null, "").intern();
        final int counter = TokenStore.lastIndex + 115;
        TokenStore.index = counter % 128;
        if (counter % 2 != 0) {
            return token;
        }
        ((TokenStore) null).superHashCode();
        return token;
    }

    /**
     * Builds a 21-character token by drawing random bytes, masking them and
     * keeping only those that fall inside the alphabet.
     */
    private static String generateToken(final SecureRandom secureRandom, final char[] array) {
        if (secureRandom == null) {
            throw new IllegalArgumentException(decodeString(127, null, null, "").intern());
        }
        if (array == null) {
            throw new IllegalArgumentException(decodeString(127, null, null, "").intern());
        }
        if (array.length == 0 || array.length >= 256) {
            throw new IllegalArgumentException(decodeString(127, null, null, "").intern());
        }
        // Mask is the smallest all-ones value covering every index: for 64 characters, log2(63)
        // floors to 5, 2 << 5 is 64, so mask is 63; for 36 characters it is also 63, and masked
        // values 36 to 63 are rejected below.
        final int mask = (2 << (int) Math.floor(Math.log(array.length - 1) / Math.log(2.0))) - 1;
        // Batch size allows for rejected bytes: with 64 characters, 63 * 1.6 * 21 / 64 is 33.075,
        // rounded up to 34 bytes per draw.
        final int step = (int) Math.ceil(mask * 1.6 * 21.0 / array.length);
        final StringBuilder sb = new StringBuilder();
        final int counter = TokenStore.lastIndex + 23;
        TokenStore.index = counter % 128;
        // Draws new batches until 21 characters are accepted; the method has no other exit besides
        // the checks above.
        while (true) {
            final byte[] bytes = new byte[step];
            secureRandom.nextBytes(bytes);
            for (int n = 0; n < step; n++) {
                // The mask also clears the sign bits of the byte, and the earlier length check
                // below 256 keeps mask at most 255, so one byte can reach every index.
                final int charIndex = bytes[n] & mask;
                if (charIndex < array.length) {
                    final int appendCounter = TokenStore.index + 93;
                    TokenStore.lastIndex = appendCounter % 128;
                    sb.append(array[charIndex]);
                    if (sb.length() == 21) {
                        final int doneCounter = TokenStore.index + 93;
                        TokenStore.lastIndex = doneCounter % 128;
                        return sb.toString();
                    }
                }
            }
        }
    }

    public static void refreshToken() {
        final int counter = TokenStore.index + 49;
        TokenStore.lastIndex = counter % 128;
        if (counter % 2 == 0) {
            TokenStore.token = generateToken(TokenStore.random, TokenStore.tokenAlphabet);
            return;
        }
        TokenStore.token = generateToken(TokenStore.random, TokenStore.tokenAlphabet);
        ((TokenStore) null).superHashCode();
    }

    /**
     * A null or empty argument leaves both the cached and the persisted token unchanged.
     */
    public static void setToken(final String s) {
        if (s != null) {
            final int counter = TokenStore.index + 99;
            TokenStore.lastIndex = counter % 128;
            if (!s.isEmpty()) {
                decodeString(127, null, null, "").intern();
                decodeString(127, null, null, "").intern();
                TokenStore.token = s;
                SharedPreferencesStore.putString(decodeString(127, null, null, "").intern(), s);
            }
        }
        final int counter = TokenStore.lastIndex + 21;
        TokenStore.index = counter % 128;
        if (counter % 2 != 0) {}
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
