package com.lordatra.smi.session;

import com.selvarel.block.IntMath;

import org.json.JSONArray;
import org.json.JSONException;

final class AliasSetLoader implements Runnable {
    private static char[] table = {};
    private static char gridWidth = '\u0005';
    private JSONArray array;

    AliasSetLoader(JSONArray array) {
        this.array = array;
    }

    @Override
    public final void run() {
        if (!NetworkUtils.getAliasSet().isEmpty()) {
            NetworkUtils.getAliasSet().clear();
        }
        for (int i = 0; i < this.array.length(); i++) {
            try {
                NetworkUtils.getAliasSet().add(this.array.getString(i));
            } catch (JSONException e) {
                decode(40, "", (byte) 105).intern();
            }
        }
    }

    // Decodes an obfuscated string literal with a digraph substitution over a character grid.
    private static String decode(int length, String encoded, byte offset) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] grid = table;
        char width = gridWidth;
        char[] decoded = new char[length];
        if (length % 2 != 0) {
            length--;
            decoded[length] = (char) (chars[length] - offset);
        }
        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                char first = chars[i];
                int next = i + 1;
                char second = chars[next];
                if (first == second) {
                    decoded[i] = (char) (first - offset);
                    decoded[next] = (char) (second - offset);
                } else {
                    int firstRow = IntMath.divide(first, width);
                    int firstColumn = IntMath.remainder(first, width);
                    int secondRow = IntMath.divide(second, width);
                    int secondColumn = IntMath.remainder(second, width);
                    if (firstColumn != secondColumn) {
                        if (firstRow != secondRow) {
                            decoded[i] = grid[IntMath.multiplyAdd(firstRow, secondColumn, width)];
                            decoded[next] = grid[IntMath.multiplyAdd(secondRow, firstColumn, width)];
                        } else {
                            int firstPrevious = IntMath.previousIndex(firstColumn, width);
                            int secondPrevious = IntMath.previousIndex(secondColumn, width);
                            decoded[i] = grid[IntMath.multiplyAdd(firstRow, firstPrevious, width)];
                            decoded[next] = grid[IntMath.multiplyAdd(secondRow, secondPrevious, width)];
                        }
                    } else {
                        int firstPrevious = IntMath.previousIndex(firstRow, width);
                        int secondPrevious = IntMath.previousIndex(secondRow, width);
                        decoded[i] = grid[IntMath.multiplyAdd(firstPrevious, firstColumn, width)];
                        decoded[next] = grid[IntMath.multiplyAdd(secondPrevious, secondColumn, width)];
                    }
                }
            }
        }
        return new String(decoded);
    }
}
