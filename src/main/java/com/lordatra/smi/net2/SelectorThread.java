/*
 * Runs one background thread that serves channel handlers through a single NIO Selector. Handlers
 * arrive through a queue passed to the constructor; each loop pass registers at most one queued
 * handler, waits up to 100 ms for readiness, then hands each selected key to the handler attached
 * to it. The loop ends on interrupt or an IOException, and the selector is closed on the way out.
 */
package com.lordatra.smi.net2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;

final class SelectorThread extends Thread {
  private static char[] charTable;
  private static int charOffset;
  private static boolean fallbackMode;
  private static boolean initialized;
  private static int auxIndex = 1, seqIndex;

  /**
   * Kept by reference; the run loop only polls it without blocking, so handlers must be offered by
   * whoever shares this queue.
   */
  private final Queue<SelectionHandler> pendingQueue;

  static {
    // Must run before any decode call, because decode reads the table, offset and flags set here.
    initTables();
    decode(127, null, null, "").intern();
    int i = auxIndex + 99;
    seqIndex = i % 128;
  }

  public SelectorThread(Queue<SelectionHandler> pendingQueue) {
    super(decode(127, null, null, "").intern());
    this.pendingQueue = pendingQueue;
  }

  @Override
  public final void run() {
    int i = seqIndex + 17;
    auxIndex = i % 128;
    Selector selector = null;
    try {
      selector = Selector.open();
      while (!interrupted()) {
        i = seqIndex + 13;
        auxIndex = i % 128;
        // Only one handler is taken per pass, so with five queued handlers and idle channels the
        // last one may wait about 500 ms to be registered.
        SelectionHandler selectionHandler = pendingQueue.poll();
        if (selectionHandler != null) {
          selectionHandler.registerWith(selector);
        }
        // The timeout bounds how long a newly queued handler or an interrupt waits before the loop
        // notices it.
        selector.select(100);
        Set<SelectionKey> selectedKeys = selector.selectedKeys();
        i = seqIndex + 65;
        auxIndex = i % 128;
        for (Iterator<SelectionKey> it = selectedKeys.iterator(); it.hasNext();) {
          SelectionKey key = it.next();
          // Relies on every registered key carrying a SelectionHandler attachment; any other
          // attachment makes this cast throw.
          SelectionHandler handler = (SelectionHandler) key.attachment();
          handler.handleKey(key);
        }

        // The selector never empties its selected-key set itself, so without this clear the same
        // keys would be handled again next pass.
        selectedKeys.clear();
      }
    } catch (IOException ex) {
      decode(127, null, null, "").intern();
    } finally {
      // Null only when Selector.open failed.
      if (selector != null) {
        try {
          selector.close();
        } catch (IOException ex) {
          decode(127, null, null, "").intern();
        }
      }
    }
  }

  // Decodes an obfuscated string constant through the character table.
  private static String decode(
      final int n,
      final String s1,
      final int[] a1,
      final String s2) {
    try {
      byte[] bytes = null;
      if (s2 != null) {
        int i = seqIndex + 79;
        auxIndex = i % 128;
        bytes = s2.getBytes("");
        i = seqIndex + 83;
        auxIndex = i % 128;
      }

      char[] a2 = null;
      if (s1 != null) {
        int i = seqIndex + 61;
        auxIndex = i % 128;
        a2 = s1.toCharArray();
      }
      final char[] t = charTable;
      final int o = charOffset;
      int index = 0;

      // The two uninitialized branches map characters from s1 or ints from a1, read in reverse,
      // through the table minus n and the offset; the initialized path maps bytes of s2 plus n
      // instead.
      if (!initialized) {
        if (fallbackMode) {
          final int len = a2.length;
          char[] a = new char[len];
          for (; index < len; index++)
            a[index] = (char) (t[a2[len - 1 - index] - n] - o);

          String result = new String(a);
          int i = auxIndex + 125;
          seqIndex = i % 128;
          return result;
        }
        final int len = a1.length;
        char[] a = new char[len];
        for (; index < len; index++)
          a[index] = (char) (t[a1[len - 1 - index] - n] - o);

        return new String(a);
      }

      int i = auxIndex + 49;
      seqIndex = i % 128;
      final int len = bytes.length;
      char[] a = new char[len];
      // When the counter is odd, position 0 is skipped and stays the zero character.
      if (i % 2 != 0) {
        index = 1;
      }
      for (; index < len; index++)
        a[index] = (char) (t[bytes[len - 1 - index] + n] - o);

      return new String(a);
    } catch (UnsupportedEncodingException ex) {
      // sneakyThrow throws the checked exception itself, so this throw only gives the method a
      // value to end on.
      throw sneakyThrow(ex);
    }
  }

  /**
   * Setting initialized to true sends decode down its byte-based path.
   */
  static void initTables() {
    initialized = true;
    charTable = new char[0];
    charOffset = 281;
    fallbackMode = true;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
