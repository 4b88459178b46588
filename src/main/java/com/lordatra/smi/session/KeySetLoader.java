/*
 * Replaces the key set held by NetworkUtils with the strings of a JSON array when run. Text is
 * restored from packed int pairs through a block cipher keyed by a static key array.
 */
package com.lordatra.smi.session;

import com.selvarel.block.FeistelCipher;

import org.json.JSONArray;
import org.json.JSONException;

final class KeySetLoader implements Runnable {
    private static int[] key = {};
    private JSONArray array;

    KeySetLoader(JSONArray array) {
        this.array = array;
    }

    @Override
    public final void run() {
        // Earlier entries are cleared first, so the set holds only this array's strings; an entry
        // that is not a string raises JSONException and is skipped, and later entries still load.
        if (!NetworkUtils.getKeySet().isEmpty()) {
            NetworkUtils.getKeySet().clear();
        }
        for (int i = 0; i < this.array.length(); i++) {
            try {
                NetworkUtils.getKeySet().add(this.array.getString(i));
            } catch (JSONException e) {
                decode(new int[]{}, 40).intern();
            }
        }
    }

    // Decodes an obfuscated string literal packed as pairs of ints, four chars per block.
    private static String decode(int[] encoded, int length) {
        char[] block = new char[4];
        // Each pair of ints yields four chars, so the output is twice the input length.
        char[] decoded = new char[encoded.length << 1];
        // The key is cloned per call, so any change crypt makes to it stays off the static array.
        int[] blockKey = (int[]) key.clone();
        for (int i = 0; i < encoded.length; i += 2) {
            // Each int carries two chars, high 16 bits first: 0x00410042 gives 'A' then 'B'.
            block[0] = (char) (encoded[i] >> 16);
            block[1] = (char) encoded[i];
            int next = i + 1;
            block[2] = (char) (encoded[next] >> 16);
            block[3] = (char) encoded[next];
            FeistelCipher.crypt(block, blockKey, false);
            int offset = i << 1;
            decoded[offset] = block[0];
            decoded[offset + 1] = block[1];
            decoded[offset + 2] = block[2];
            decoded[offset + 3] = block[3];
        }
        return new String(decoded, 0, length);
    }
}
