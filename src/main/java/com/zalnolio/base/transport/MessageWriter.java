package com.zalnolio.base.transport;

import com.google.protobuf.AbstractMessage;

import java.io.Closeable;
import java.io.IOException;

/**
 * Protobuf message writer interface.
 * All messages will be wrapped by a Frame in order to detect the message type
 * and the message length. So this is a received frame and follow by the
 * real received message.
 * ---------------------------------------------------------
 * | 2Bytes Type     | 4Bytes Length     |  N Bytes Content |
 * ---------------------------------------------------------
 */
public interface MessageWriter<T extends AbstractMessage> extends Closeable {

    /**
     * Writes one type/length/content frame, without the outer wrapper frame that
     * writeWrappedMessage adds.
     */
    void writeMessage(T protoMessage) throws IOException;

    /**
     * Write wrapped message to output stream..
     * @param protoMessage
     * @throws IOException
     */
    void writeWrappedMessage(T protoMessage) throws IOException;
}
