package com.lordatra.smi.net2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.security.SecureRandom;
import java.util.UUID;

/**
 * One client connection of the local server (AcceptHandler accepts it): it reads what the client
 * sends and counts the bytes into WorkerPool. The class also gives the id of the channel the
 * session's token is signed with, and the index of the key the VPN auth line is made with.
 */
public final class ClientChannel implements SelectionHandler {
    private static final SecureRandom random = new SecureRandom();
    private static volatile String channelId = UUID.randomUUID().toString();
    private final SocketChannel channel;
    private final ByteBuffer buffer = ByteBuffer.allocate(8192);

    public ClientChannel(SocketChannel channel) {
        this.channel = channel;
        channelId = UUID.randomUUID().toString();
    }

    public static String getChannelId() {
        return channelId;
    }

    /** A key index from 1 to 9, as Messages.getMessage takes it. */
    public static int keyIndex() {
        return 1 + random.nextInt(9);
    }

    @Override
    public void handleKey(SelectionKey key) {
        try {
            buffer.clear();
            int read = channel.read(buffer);
            if (read < 0) {
                key.cancel();
                channel.close();
            } else if (read > 0) {
                WorkerPool.enqueue(read);
            }
        } catch (IOException e) {
            key.cancel();
        }
    }

    @Override
    public void registerWith(Selector selector) {
        try {
            channel.configureBlocking(false);
            channel.register(selector, SelectionKey.OP_READ, this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
