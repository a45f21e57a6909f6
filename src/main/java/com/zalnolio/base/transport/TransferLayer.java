/*
 * Contract for a protobuf message link: call connect first, then send, sendWrapped or receive, and
 * close to release the connection.
 */
package com.zalnolio.base.transport;

import com.google.protobuf.AbstractMessage;

import java.io.IOException;

/**
 * Transfer layer interface..
 */
public interface TransferLayer<T extends AbstractMessage> {

    void connect() throws IOException;

    void send(T protoMessage) throws IOException;

    T receive() throws IOException;

    void sendWrapped(T protoMessage) throws IOException;

    void close() throws IOException;
}
