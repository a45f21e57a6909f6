package com.zalnolio.base.transport;

import com.google.protobuf.AbstractMessage;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Transfer layer for protobuffer messages.
 * All messages will be wrapped by a Frame in order to detect the message type
 * and the message length. So this is a received frame and follow by the
 * real received message.
 * ---------------------------------------------------------
 * | 2Bytes Type     | 4Bytes Length     |  N Bytes Content |
 * ---------------------------------------------------------
 */
public class ProtoBufTransferLayer<T extends AbstractMessage>
        extends BaseTransportLayer<T> {

    /**
     * The transport configuration.
     */
    private Config<T> config;

    /**
     * Build the transport layer.
     * @param config the configuration with address, port, timeout and message types
     * @throws InvalidPortException if the target port is invailed
     * @throws InvalidAddressException if the ip address is invailed
     */
    protected ProtoBufTransferLayer(Config<T> config)
            throws InvalidAddressException, InvalidPortException {

        // A null address or message class fails here with NullPointerException, before the format
        // checks run.
        if (null == config.address) {
            throw new NullPointerException("ProtoBufTransferLayer address is null.");
        }

        if (null == config.messageClass) {
            throw new NullPointerException("ProtoBufTransferLayer protobuf class is null.");
        }

        // The address passes if it is dotted IPv4 or a domain name containing a dot; "localhost"
        // fails both checks.
        if (!isValidIp(config.address) && !isValidDomain(config.address)) {
            throw new InvalidAddressException("ProtoBufTransferLayer "
                    + config.address + " is invalid");
        }

        // The port must be set explicitly, because the -1 default fails this check.
        if (!isValidPort(config.port)) {
            throw new InvalidPortException("ProtoBufTransferLayer "
                    + config.port + " is invalid");
        }

        // This is the builder's own Config, not a copy, so setter calls on the builder after
        // build() still change this layer.
        this.config = config;
    }

    /**
     * Open a plain TCP connection and set up the frame reader and writer.
     */
    @Override
    public synchronized void connect() throws IOException {
        // Both connect and close are synchronized on this layer, so they never run at the same
        // time.
        socket = new Socket();

        // InetSocketAddress resolves a host name here. If resolution fails, connect throws
        // UnknownHostException.
        InetSocketAddress address = new InetSocketAddress(config.address, config.port);

        // Prompt transport.
        socket.setTcpNoDelay(true);
        // The timeout is in milliseconds, and 0 waits indefinitely.
        socket.connect(address, config.connectTimeout);
        // Reader and writer share messageType. Received frames of any other type come back from
        // receive() as null.
        reader = new ProtoMessageReader<T>(socket.getInputStream(),
                config.messageClass, config.messageType);
        writer = new ProtoMessageWriter<T>(socket.getOutputStream(),
                config.messageType, config.wrapperType);
    }

    /**
     * Util to build the transport layer.
     */
    private static class Config<T extends AbstractMessage> {

        public String address = null;

        /**
         * -1 marks the port as unset and fails isValidPort.
         */
        public int port = -1;

        /**
         * The connect timeout value in milliseconds.
         */
        public int connectTimeout = 1000 * 60; // one minute by default

        public short messageType;

        /**
         * Used only by sendWrapped, as the outer frame's type. Both type fields default to 0 when
         * never set.
         */
        public short wrapperType;

        public Class<T> messageClass;
    }

    /**
     * Builder class for ProtoBufTransferLayer.
     * @param <T> the protobuf message class.
     */
    public static class Builder<T extends AbstractMessage> {
        public Builder() {
            config = new Config<T>();
        }

        /**
         * Set the IP address.
         * @param address ip
         * @return builder
         */
        public Builder<T> setAddress(String address) {
            config.address = address;
            return this;
        }

        /**
         * Set the IP port.
         * @param port port
         * @return builder
         */
        public Builder<T> setPort(int port) {
            config.port = port;
            return this;
        }

        /**
         * Set the connect timeout.
         * @param connectTimeout connection timeout
         * @return builder
         */
        public Builder<T> setConnectTimeout(int connectTimeout) {
            config.connectTimeout = connectTimeout;
            return this;
        }

        public Builder<T> setMessageType(short type) {
            config.messageType = type;
            return this;
        }

        public Builder<T> setWrapperType(short type) {
            config.wrapperType = type;
            return this;
        }

        public Builder<T> setMessageClass(Class<T> cls) {
            config.messageClass = cls;
            return this;
        }

        /**
         * Build a transport layer.
         * @return transport layer
         * @throws InvalidPortException
         * @throws InvalidAddressException
         */
        public TransferLayer<T> build()
            throws InvalidAddressException, InvalidPortException {
            // Validation runs here, not in the setters, so invalid values only surface at build().
            return new ProtoBufTransferLayer<T>(this.config);
        }

        private Config<T> config;
    }
}
