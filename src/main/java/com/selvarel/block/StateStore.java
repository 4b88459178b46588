package com.selvarel.block;

/**
 * The four 256-entry substitution tables FeistelCipher's round function reads. Their data is not
 * part of this source, so they hold zeros.
 */
final class StateStore {
    static final StateStore instance = new StateStore();
    final int[][] tables = new int[4][256];

    private StateStore() {
    }
}
