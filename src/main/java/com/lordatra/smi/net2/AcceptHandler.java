/*
 * Accepts incoming TCP connections for a server channel that is driven by a Selector. registerWith
 * attaches this handler to the channel's key, and handleKey is then given that key when it is
 * ready. The accepted SocketChannel is wrapped in a ClientChannel and appended to the shared
 * pendingConnections queue for other code to pick up. I/O errors during registration or accepting
 * are caught, so neither method throws them.
 */
package com.lordatra.smi.net2;

import com.lordatra.smi.session.NetworkUtils;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Queue;

final class AcceptHandler implements SelectionHandler {
  private final ServerSocketChannel serverChannel;
  /**
   * Shared with the creator; this handler only adds to it, so removal and any locking belong to
   * the consumer.
   */
  private final Queue<SelectionHandler> pendingConnections;
  private NetworkUtils dispatcher;
  private static int charBase;
  private static int shift;
  private static byte[] byteTable;
  private static short[] shortTable;
  private static int base;
  private static int stateB = 0;
  private static int stateA = 1;

  static {
    initTables();
    decodeString((byte)18, -88, -234704181, (short)0, -289706961).intern();
    stateA = ( stateB + 119 ) % 128;
  }

  public AcceptHandler(Queue<SelectionHandler> pendingConnections, NetworkUtils dispatcher, ServerSocketChannel serverChannel) {
    this.dispatcher = dispatcher;
    this.pendingConnections = pendingConnections;
    this.serverChannel = serverChannel;
  }

  private static String decodeString(byte b, int i, int k, short c2, int j) {
    StringBuilder stringBuilder = new StringBuilder();
    // Builds the text one char at a time: the first char is k plus charBase, and each later char
    // adds a table entry, offset by c2 and xored with b, to the previous char while walking the
    // table backwards from index.
    int length = i + shift;
    // a length of -1 means the real length is read from the table
    boolean lengthFromTable = length == -1;
    if (lengthFromTable) {
      stateB = ( stateA + 57 ) % 128;
      byte[] bytes = byteTable;
      if (bytes != null) {
        length = (byte)(bytes[base + j] + shift);
      } else {
        length = (short)(shortTable[base + j] + shift);
      }
    }
    if (length > 0) {
      int index = j + length - 2 + base + (lengthFromTable ? 1 : 0);
      char c = (char)(k + charBase);
      stringBuilder.append(c);
      for (int n = 1; n < length; n++) {
        stateB = ( stateA + 21 ) % 128;
        short delta;
        if (byteTable != null) {
          delta = (byte)(byteTable[index] + c2);
        } else {
          delta = (short)(shortTable[index] + c2);
        }
        index--;
        c += delta ^ b;
        stringBuilder.append(c);
      }
    }
    return stringBuilder.toString();
  }

  static void initTables() {
    charBase = 234704272;
    shift = 87;
    byteTable = new byte[]{
    };
    base = 289707040;
  }

  public final void setDispatcher(NetworkUtils dispatcher) {
    stateB = ( stateA + 11 ) % 128;
    this.dispatcher = dispatcher;
    stateA = ( stateB + 3 ) % 128;
  }

  @Override
  public final void handleKey(SelectionKey key) {
    // Invalid keys are skipped first, because isAcceptable throws CancelledKeyException on a
    // cancelled key.
    if (!key.isValid()) {
      return;
    }
    stateB = ( stateA + 1 ) % 128;
    boolean acceptable;
    if ((stateB % 2) != 0) {
      acceptable = key.isAcceptable();
      try
      {
        ((AcceptHandler) null).baseHashCode();
      }
      catch (Throwable th)
      {
        throw th;
      }
    } else {
      acceptable = key.isAcceptable();
    }
    if (!acceptable)
      return;
    try {
      // In non-blocking mode accept() returns null when no connection is actually pending.
      SocketChannel socketChannel = ((ServerSocketChannel)key.channel())
          .accept();
      // The new channel is only queued here; registering it with a selector is left to whoever
      // drains the queue.
      this.pendingConnections.add(new ClientChannel(socketChannel));
      stateA = ( stateB + 67 ) % 128;
      if (!((stateA % 2) != 0)) {
      }
    } catch (Exception exception) {
      // Accept failures are swallowed: the method returns normally and the key stays registered
      // for the next selection.
      decodeString((byte)123, -88, -234704205, (short)0, -289706992).intern();
    }
  }

  @Override
  public final void registerWith(Selector selector) {
    stateB = ( stateA + 55 ) % 128;
    try {
      if ((stateB % 2) == 0) {
        // The channel has to be non-blocking before register, which otherwise throws
        // IllegalBlockingModeException; this handler becomes the key's attachment.
        this.serverChannel.configureBlocking(false);
        this.serverChannel.register(selector, SelectionKey.OP_ACCEPT, this);
      }
      else {
        this.serverChannel.configureBlocking(true);
        this.serverChannel.register(selector, 93, this);
      }
    } catch (IOException iOException) {
      decodeString((byte)42, -88, -234704205, (short)0, -289707040).intern();
    }
  }

  // called on a null reference to raise a NullPointerException
  private int baseHashCode() {
    return super.hashCode();
  }
}
