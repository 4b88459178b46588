/*
 * Keeps one lazily created SharedPreferences file, opened from the application Context held by
 * SmiManager, behind static typed readers, writers, bulk writers and removers. Every accessor goes
 * through getPreferences, which returns null while no context is available; readers then hand back
 * the caller's default (null for string sets), and writers skip the write. Each write builds one
 * Editor per call and flushes it with commit, so a whole map or key list lands in a single
 * synchronous write. Two static counters, guardCounter and opCounter, are advanced modulo 128
 * throughout, and their parity picks branches in several methods. decodeChars builds strings from
 * encodedChars, xorKey and its own arguments.
 */
package com.lordatra.smi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lordatra.smi.SmiManager;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static members and is final, so callers use it without an instance; all state is
 * class-wide and shared across threads.
 */
public final class SharedPreferencesStore {

    /**
     * Cached instance that getPreferences fills on its first call with a non-null context and then
     * reuses for the life of the process.
     */
    private static SharedPreferences preferences = null;

    /**
     * Every update takes the form x = y + k followed by % 128, so both counters stay in 0..127 and
     * the sums never overflow.
     */
    private static int guardCounter;
    private static int opCounter;

    static {
        guardCounter = 1;
        initKeys();
        preferences = null;
        int i = opCounter + 99;
        // opCounter still holds its default 0 at this point, so guardCounter ends the static setup
        // at 99.
        guardCounter = i % 128;
    }

    private static long xorKey;
    private static char[] encodedChars;

    /**
     * Returns the stored int, or defaultValue when storage is unavailable or the read throws.
     * Android's getInt throws ClassCastException when the key holds another type, and that case
     * ends here with the default.
     */
    public static int getInt(String key, int defaultValue) {
        int i1 = opCounter + 39;
        guardCounter = i1 % 128;
        int value = defaultValue;
        SharedPreferences prefs = getPreferences();
        if (!(prefs == null)) {
            int i3 = opCounter + 115;
            guardCounter = i3 % 128;
            try {
                value = prefs.getInt(key, defaultValue);
            } catch (Exception unused) {
                // On this path value is still defaultValue, and the strings built here do not
                // change what is returned.
                decodeChars(19, '\ud611', 28).intern();
                decodeChars(12, '\0', 112).intern();
                decodeChars(1, '\u9dc8', 124).intern();
            }
        }
        return value;
    }

    /**
     * Synchronized on the class, so two threads that arrive before the cache is filled cannot both
     * create it.
     */
    public static synchronized SharedPreferences getPreferences() {
        int i = opCounter + 11;
        guardCounter = i % 128;
        Context context;
        // Parity of opCounter + 11 picks the branch; for example, opCounter 0 gives 11, which is
        // odd, so the first branch runs.
        if (i % 2 != 0) {
            context = SmiManager.getInstance().getAppContext();
            if (context == null) {
                return null;
            }
        } else {
            context = SmiManager.getInstance().getAppContext();
            // Throws NullPointerException on purpose
            ((SharedPreferencesStore) null).superHashCode();
            if (context == null) {
                return null;
            }
        }
        // Only the first non-null context ever reaches getSharedPreferences; later calls return
        // the cached instance even if SmiManager's context changes.
        if (preferences == null) {
            int i1 = opCounter + 1;
            guardCounter = i1 % 128;
            // The file name comes from decodeChars, and mode 0 is Context.MODE_PRIVATE. Changing
            // these decodeChars arguments would open a different file, and values stored earlier
            // would no longer be found.
            preferences = context.getSharedPreferences(decodeChars(28, '\ud39c', 0).intern(), 0);
        }
        SharedPreferences prefs = preferences;
        int i2 = opCounter + 59;
        guardCounter = i2 % 128;
        return prefs;
    }

    /**
     * Same contract as getInt, applied to long values.
     */
    public static long getLong(String key, long defaultValue) {
        int i = opCounter + 3;
        guardCounter = i % 128;
        long value = defaultValue;
        SharedPreferences prefs = getPreferences();
        if (i % 2 == 0) {
            try {
                // Throws NullPointerException on purpose
                ((SharedPreferencesStore) null).superHashCode();
            } catch (Exception e) {
                decodeChars(19, '\ud611', 28).intern();
                decodeChars(12, '\0', 112).intern();
                decodeChars(1, '\u9dc8', 124).intern();
                return value;
            }
        }
        // A null prefs leaves value at defaultValue; a type mismatch returns defaultValue through
        // the catch.
        if (!(prefs == null)) {
            try {
                value = prefs.getLong(key, defaultValue);
            } catch (Exception e) {
                decodeChars(19, '\ud611', 28).intern();
                decodeChars(12, '\0', 112).intern();
                decodeChars(1, '\u9dc8', 124).intern();
                return value;
            }
        }
        int i1 = opCounter + 39;
        guardCounter = i1 % 128;
        return value;
    }

    /**
     * Here guardCounter feeds opCounter, the reverse of getInt; a null defaultValue is allowed and
     * comes back when the key is missing.
     */
    public static String getString(String key, String defaultValue) {
        int i = opCounter + 35;
        guardCounter = i % 128;
        String value = defaultValue;
        SharedPreferences prefs = getPreferences();
        if (!(prefs == null)) {
            int i2 = guardCounter + 117;
            opCounter = i2 % 128;
            try {
                value = prefs.getString(key, defaultValue);
            } catch (Exception unused) {
                decodeChars(19, '\ud611', 28).intern();
                decodeChars(12, '\0', 112).intern();
                decodeChars(1, '\u9dc8', 124).intern();
            }
        }
        int i3 = opCounter + 95;
        guardCounter = i3 % 128;
        return value;
    }

    /**
     * Returns defaultValue when storage is unavailable, the key is absent, or the stored value is
     * not a boolean.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        int i = guardCounter + 37;
        opCounter = i % 128;
        boolean value = defaultValue;
        SharedPreferences prefs = getPreferences();
        if (!(prefs == null)) {
            try {
                value = prefs.getBoolean(key, defaultValue);
            } catch (Exception unused) {
                decodeChars(19, '\ud611', 28).intern();
                decodeChars(12, '\0', 112).intern();
                decodeChars(1, '\u9dc8', 124).intern();
            }
        }
        int i1 = opCounter + 89;
        guardCounter = i1 % 128;
        return value;
    }

    /**
     * Returns null in three cases: the key is missing, storage is unavailable, or the stored value
     * is not a string set. Android's contract says callers must not modify the returned set.
     */
    public static Set<String> getStringSet(String key) {
        Set<String> set = null;
        SharedPreferences prefs = getPreferences();
        if (!(prefs == null)) {
            int i = guardCounter + 31;
            opCounter = i % 128;
            try {
                set = prefs.getStringSet(key, null);
            } catch (Exception unused) {
                decodeChars(19, '\ud611', 28).intern();
                decodeChars(12, '\0', 112).intern();
                decodeChars(1, '\u9dc8', 124).intern();
            }
        }
        int i1 = guardCounter + 79;
        opCounter = i1 % 128;
        return set;
    }

    /**
     * Returns false both for an absent key and for unavailable storage, so callers cannot tell
     * these cases apart.
     */
    public static boolean contains(String key) {
        int i = guardCounter + 11;
        opCounter = i % 128;
        boolean found = false;
        SharedPreferences prefs = getPreferences();
        if (!(prefs == null)) {
            found = prefs.contains(key);
            int i2 = guardCounter + 89;
            opCounter = i2 % 128;
        }
        int i3 = opCounter + 31;
        guardCounter = i3 % 128;
        return found;
    }

    /**
     * Synchronized with the other writers, so their commits do not interleave; commit blocks until
     * the change is written, and the caller is not told whether it succeeded.
     */
    public static synchronized void putInt(String key, int value) {
        int i1 = opCounter + 53;
        guardCounter = i1 % 128;
        SharedPreferences prefs = getPreferences();
        if (!(prefs == null)) {
            Editor edit = prefs.edit();
            edit.putInt(key, value);
            edit.commit();
            int i2 = guardCounter + 93;
            opCounter = i2 % 128;
            return;
        }
        int i3 = opCounter + 17;
        guardCounter = i3 % 128;
        // With no storage nothing is written and nothing is thrown; the parity only picks which
        // strings are built. For example, opCounter 1 gives 18, which is even, so the first pair
        // is built.
        if (i3 % 2 == 0) {
            decodeChars(37, '\ud611', 123).intern();
            decodeChars(14, '\0', 75).intern();
            return;
        }
        decodeChars(19, '\ud611', 28).intern();
        decodeChars(57, '\0', 47).intern();
    }

    /**
     * Android treats putString with a null value as removing the key, so passing null deletes any
     * stored string.
     */
    public static synchronized void putString(String key, String value) {
        int i = opCounter + 15;
        guardCounter = i % 128;
        SharedPreferences prefs = getPreferences();
        if (!(prefs == null)) {
            Editor edit = prefs.edit();
            edit.putString(key, value);
            edit.commit();
            return;
        }
        int i2 = opCounter + 43;
        guardCounter = i2 % 128;
        decodeChars(19, '\ud611', 28).intern();
        decodeChars(57, '\0', 47).intern();
    }

    /**
     * Stores a long with one synchronous commit; when storage is unavailable it returns without
     * writing.
     */
    public static synchronized void putLong(String key, long value) {
        int i = guardCounter + 29;
        opCounter = i % 128;
        SharedPreferences prefs = getPreferences();
        if (!(prefs == null)) {
            Editor edit = prefs.edit();
            edit.putLong(key, value);
            edit.commit();
            return;
        }
        decodeChars(19, '\ud611', 28).intern();
        decodeChars(57, '\0', 47).intern();
        int i2 = guardCounter + 123;
        opCounter = i2 % 128;
    }

    /**
     * Stores a boolean the same way as putLong.
     */
    public static synchronized void putBoolean(String key, boolean value) {
        int i = guardCounter + 65;
        opCounter = i % 128;
        SharedPreferences prefs = getPreferences();
        if (!(prefs == null)) {
            Editor edit = prefs.edit();
            edit.putBoolean(key, value);
            edit.commit();
            int i3 = guardCounter + 91;
            opCounter = i3 % 128;
            return;
        }
        decodeChars(19, '\ud611', 28).intern();
        decodeChars(57, '\0', 47).intern();
    }

    /**
     * Unlike the other writers this method is not synchronized, so it can run while another writer
     * commits. A null set removes the key, as with putString.
     */
    public static void putStringSet(String key, Set<String> set) {
        SharedPreferences prefs = getPreferences();
        if (!(prefs == null)) {
            Editor edit = prefs.edit();
            edit.putStringSet(key, set);
            edit.commit();
            decodeChars(19, '\ud611', 28).intern();
            decodeChars(8, '\u5107', 104).intern();
            int i = opCounter + 21;
            guardCounter = i % 128;
            if (i % 2 == 0) {
                // Throws NullPointerException on purpose
                ((SharedPreferencesStore) null).superHashCode();
            }
        } else {
            int i2 = opCounter + 75;
            guardCounter = i2 % 128;
            // No storage was found; parity of opCounter + 75 only chooses which strings are built,
            // and nothing is stored.
            if (i2 % 2 != 0) {
                decodeChars(19, '\ud611', 28).intern();
                decodeChars(57, '\0', 47).intern();
            } else {
                decodeChars(89, '\ud611', 76).intern();
                decodeChars(123, '\0', 85).intern();
            }
        }
    }

    /**
     * An empty map returns without opening storage. Otherwise all entries go into one Editor and
     * one commit, so they are saved together.
     */
    public static synchronized void putAllStrings(Map<String, String> map) {
        int i = opCounter + 55;
        guardCounter = i % 128;
        if (!map.isEmpty()) {
            SharedPreferences prefs = getPreferences();
            if (!(prefs == null)) {
                Editor edit = prefs.edit();
                for (String next : map.keySet()) {
                    // A null map value acts as a removal of that key, because putString treats
                    // null as remove.
                    edit.putString(next, map.get(next));
                }
                edit.commit();
            } else {
                decodeChars(19, '\ud611', 28).intern();
                decodeChars(57, '\0', 47).intern();
                return;
            }
        }
        int i1 = guardCounter + 113;
        opCounter = i1 % 128;
    }

    /**
     * Same batching as putAllStrings, applied to int values.
     */
    public static synchronized void putAllInts(Map<String, Integer> map) {
        int i = guardCounter + 77;
        opCounter = i % 128;
        if (!map.isEmpty()) {
            int i2 = opCounter + 99;
            guardCounter = i2 % 128;
            SharedPreferences prefs = getPreferences();
            if (!(prefs == null)) {
                Editor edit = prefs.edit();
                for (String next : map.keySet()) {
                    int i4 = guardCounter + 69;
                    opCounter = i4 % 128;
                    // A null Integer in the map throws NullPointerException on intValue() before
                    // commit, so none of that call's entries are written.
                    edit.putInt(next, map.get(next).intValue());
                    int i6 = guardCounter + 99;
                    opCounter = i6 % 128;
                }
                edit.commit();
                return;
            }
            decodeChars(19, '\ud611', 28).intern();
            decodeChars(57, '\0', 47).intern();
        }
    }

    /**
     * Batches long values into one commit; a null Long aborts the whole batch before commit, as in
     * putAllInts.
     */
    public static synchronized void putAllLongs(Map<String, Long> map) {
        if (!map.isEmpty()) {
            int i = guardCounter + 113;
            opCounter = i % 128;
            SharedPreferences prefs = getPreferences();
            if (!(prefs == null)) {
                Editor edit = prefs.edit();
                for (String next : map.keySet()) {
                    int i1 = guardCounter + 57;
                    opCounter = i1 % 128;
                    edit.putLong(next, map.get(next).longValue());
                    int i3 = opCounter + 89;
                    guardCounter = i3 % 128;
                }
                edit.commit();
            } else {
                decodeChars(19, '\ud611', 28).intern();
                decodeChars(57, '\0', 47).intern();
            }
        }
    }

    /**
     * Batches boolean values into one commit; a null Boolean aborts the whole batch before commit.
     */
    public static synchronized void putAllBooleans(Map<String, Boolean> map) {
        if (!map.isEmpty()) {
            int i = guardCounter + 29;
            opCounter = i % 128;
            SharedPreferences prefs = getPreferences();
            if (!(prefs == null)) {
                Editor edit = prefs.edit();
                for (String next : map.keySet()) {
                    int i2 = opCounter + 51;
                    guardCounter = i2 % 128;
                    edit.putBoolean(next, map.get(next).booleanValue());
                }
                edit.commit();
                return;
            }
            int i3 = guardCounter + 69;
            opCounter = i3 % 128;
            decodeChars(19, '\ud611', 28).intern();
            decodeChars(57, '\0', 47).intern();
        }
    }

    /**
     * The editor is created first, but commit runs only when the key exists, so removing a missing
     * key causes no disk write.
     */
    public static synchronized void remove(String key) {
        SharedPreferences prefs = getPreferences();
        if (!(prefs == null)) {
            int i = guardCounter + 29;
            opCounter = i % 128;
            Editor edit = prefs.edit();
            if (prefs.contains(key)) {
                edit.remove(key);
                edit.commit();
            }
        }
        int i1 = opCounter + 109;
        guardCounter = i1 % 128;
    }

    /**
     * Removes every listed key that exists in one commit; duplicate keys are harmless, since a
     * later contains check still sees the original data.
     */
    public static synchronized void removeAll(List<String> keys) {
        int i = opCounter + 13;
        guardCounter = i % 128;
        if (!keys.isEmpty()) {
            SharedPreferences prefs = getPreferences();
            if (!(prefs == null)) {
                Editor edit = prefs.edit();
                for (String key : keys) {
                    if (prefs.contains(key)) {
                        int i1 = guardCounter + 61;
                        opCounter = i1 % 128;
                        edit.remove(key);
                        // Parity only chooses which strings are built; the removal already queued
                        // on the editor is the same in both branches.
                        if (i1 % 2 != 0) {
                            decodeChars(4, '\ud611', 87).intern();
                            decodeChars(71, '\0', 68).intern();
                            decodeChars(124, '\uf72e', 29646).intern();
                        } else {
                            decodeChars(19, '\ud611', 28).intern();
                            decodeChars(11, '\0', 125).intern();
                            decodeChars(12, '\uf72e', 136).intern();
                        }
                        int i2 = opCounter + 91;
                        guardCounter = i2 % 128;
                    }
                }
                // Commit runs even when none of the keys existed, which then writes an empty
                // change set.
                edit.commit();
            }
        }
        int i3 = opCounter + 77;
        guardCounter = i3 % 128;
    }

    /**
     * Returns prefix, a one-character separator from decodeChars, and key joined together; a null
     * or empty prefix leaves key unchanged. For example, prefix "a" and key "b" give "a", the
     * separator, then "b".
     */
    public static synchronized String prefixKey(String key, String prefix) {
        int i = guardCounter + 53;
        opCounter = i % 128;
        if (prefix != null && !prefix.isEmpty()) {
            key = prefix + decodeChars(1, '\0', 148).intern() + key;
            int i1 = guardCounter + 113;
            opCounter = i1 % 128;
        }
        decodeChars(19, '\ud611', 28).intern();
        decodeChars(6, '\0', 149).intern();
        return key;
    }

    /**
     * Must run before any decodeChars call, because decodeChars reads both of these fields.
     */
    static void initKeys() {
        xorKey = 1892643678672724775L;
        encodedChars = new char[]{};
    }

    // Decodes an obfuscated string from encodedChars
    private static String decodeChars(int i, char c, int i2) {
        int i1 = opCounter + 15;
        guardCounter = i1 % 128;
        // The result always has exactly i characters; a negative i throws
        // NegativeArraySizeException.
        char[] cArr = new char[i];
        int i3 = 0;
        while (i3 < i) {
            int i4 = opCounter + 37;
            guardCounter = i4 % 128;
            // Each character is the source entry at i2 + i3 (0 past the end of encodedChars),
            // XORed with i3 * xorKey and with c, then cut to the low 16 bits. The long product may
            // wrap, which is harmless because only those 16 bits are kept. For i3 = 0 the key term
            // is 0, so the first character is the source entry XORed with c.
            cArr[i3] = (char) ((int) ((i2 + i3 < encodedChars.length ? encodedChars[i2 + i3] : 0) ^ (((long) i3) * xorKey) ^ c));
            i3++;
            int i5 = guardCounter + 123;
            opCounter = i5 % 128;
        }
        return new String(cArr);
    }

    /**
     * Returns Object's identity hash for this instance through super.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
