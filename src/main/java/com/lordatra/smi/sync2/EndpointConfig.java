package com.lordatra.smi.sync2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The endpoints the backend's config names: the endpoint, the primary and the secondary one, read
 * from a JSON object. Each stays an empty string unless the constructor finds a non-null value for
 * its key, so the getters never return null.
 */
public final class EndpointConfig {
  private static byte[] byteTable;

  private String endpoint = "";

  private String primaryEndpoint = "";

  private String secondaryEndpoint = "";

  private static short[] shortTable;

  private static int baseIndex;

  private static int xorMask;

  private static int stepState;

  private static int decodeState;

  private static int decodeOffset;

  public EndpointConfig() {
  }

  /**
   * A null object leaves every field at its empty default. A key that is present but holds JSON
   * null is skipped just like a missing key.
   */
  public EndpointConfig(JSONObject json) throws JSONException {
      if (json == null) {
          return;
      }
      // The key is decoded again for has, isNull and getString. All three calls must pass
      // identical arguments, or the check and the read would address different keys.
      if (!json.has(decodeString((byte) -1, -51, -1884615590, (short) 0, -1999756944).intern())) {
      } else if (!json.isNull(decodeString((byte) -1, -51, -1884615590, (short) 0, -1999756944).intern())) {
          this.endpoint = json.getString(decodeString((byte) -1, -51, -1884615590, (short) 0, -1999756944).intern());
      }
      if (!json.has(decodeString((byte) 25, -51, -1884615590, (short) 0, -1999756941).intern())) {
      } else if (!json.isNull(decodeString((byte) 25, -51, -1884615590, (short) 0, -1999756941).intern())) {
          this.primaryEndpoint = json.getString(decodeString((byte) 25, -51, -1884615590, (short) 0, -1999756941).intern());
      }
      if (!json.has(decodeString((byte) -52, -51, -1884615588, (short) 0, -1999756938).intern())) {
      } else if (!json.isNull(decodeString((byte) -52, -51, -1884615588, (short) 0, -1999756938).intern())) {
          this.secondaryEndpoint = json.getString(decodeString((byte) -52, -51, -1884615588, (short) 0, -1999756938).intern());
      }
      // The fourth key is read but its value is not stored. Any JSONException from getString still
      // propagates out of the constructor.
      if (!json.has(decodeString((byte) 41, -51, -1884615599, (short) 0, -1999756930).intern())) {
      } else if (!json.isNull(decodeString((byte) 41, -51, -1884615599, (short) 0, -1999756930).intern())) {
          json.getString(decodeString((byte) 41, -51, -1884615599, (short) 0, -1999756930).intern());
      }
  }

  // Decodes an obfuscated string constant from the byte (or short) table.
  private static String decodeString(byte key, int offset, int xorValue, short delta, int startIndex) {
    StringBuilder decoded = new StringBuilder();
    // A stored length of -1 means the length itself is read from the table, for example offset -51
    // plus decodeOffset 50 gives -1. Any other positive sum is used directly as the character
    // count.
    int length = offset + decodeOffset;
    boolean lengthFromTable = length == -1;
    if (lengthFromTable) {
      if (byteTable == null) {
        length = (short) (shortTable[baseIndex + startIndex] + decodeOffset);
      } else {
        int step = stepState + 107;
        decodeState = step % 128;
        int dummy = step % 2;
        length = (byte) (byteTable[baseIndex + startIndex] + decodeOffset);
        step = stepState + 13;
        decodeState = step % 128;
        dummy = step % 2;
      }
    }
    if (length > 0) {
      // Table entries are read backwards, starting from the last entry of the run. The extra 1
      // skips the length entry when the length came from the table.
      int index = startIndex + length - 2 + baseIndex + (lengthFromTable ? 1 : 0);
      // The first character comes only from xorValue plus xorMask, so a length of n reads n-1
      // table entries.
      char value = (char) (xorValue + xorMask);
      decoded.append(value);
      for (int i = 1; i < length; i++) {
        short tableValue;
        if (byteTable != null) {
          tableValue = (byte) (byteTable[index] + delta);
        } else {
          tableValue = (short) (shortTable[index] + delta);
        }
        // Each later character is the previous one plus the table entry xored with key. The result
        // wraps within the 16-bit char range.
        value += tableValue ^ key;
        index--;
        decoded.append(value);
      }
    }
    String result = decoded.toString();
    int step = stepState + 41;
    decodeState = step % 128;
    if (step % 2 == 0);
    return result;
  }

  public final String getEndpoint() {
    int step = decodeState + 77;
    stepState = step % 128;
    if (step % 2 != 0);
    String value = this.endpoint;
    step = decodeState + 115;
    stepState = step % 128;
    if (step % 2 != 0);
    return value;
  }

  public final String getSecondaryEndpoint() {
    int step = stepState + 11;
    decodeState = step % 128;
    return (step % 2 == 0) ? this.secondaryEndpoint : this.secondaryEndpoint;
  }

  public final String getPrimaryEndpoint() {
    int step = decodeState + 75;
    stepState = step % 128;
    int dummy = step % 2;
    String value = this.primaryEndpoint;
    step = decodeState + 35;
    stepState = step % 128;
    if (step % 2 != 1);
    return value;
  }

  static {
    // These values must be in place before the constructor calls decodeString. The static block
    // guarantees this. Because shortTable is null, the byteTable branches are always taken.
    decodeOffset = 50;
    byteTable = new byte[] { 
        -47, -1, 9, -47, -20, 24, -42, -49, 55, -33, 
        35, -63, 57, -51, -40, 47, 32, -47, -35, 35, 
        42, -43, 34, 40 };
    shortTable = null;
    baseIndex = 1999756944;
    xorMask = 1884615699;
    stepState = 1;
    decodeState = 0;
  }
}
