package com.zalnolio.base.transport;

import com.google.protobuf.AbstractMessage;

import java.io.Closeable;
import java.io.IOException;

/**
 * Protobuf message reader.
 * All messages will be wrapped by a Frame in order to detect the message type
 * and the message length. So this is a received frame and follow by the
 * real received message.
 * ---------------------------------------------------------
 * | 2Bytes Type     | 4Bytes Length     |  N Bytes Content |
 * ---------------------------------------------------------
 */
public interface MessageReader<T extends AbstractMessage> extends Closeable {

    /**
     * Receive and parse the protobuffer message.
     * @return the protobuffer message.
     * @throws IOException
     */
    public T receive() throws IOException;
}
