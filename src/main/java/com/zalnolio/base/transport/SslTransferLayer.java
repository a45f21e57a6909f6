/*
 * Opens a TLS client connection whose server certificates are checked against a BKS keystore read
 * from a file, then exchanges framed protobuf messages through the inherited send, sendWrapped and
 * receive. Builder fills a private Config, and build passes it to the constructor. The constructor
 * rejects a missing keystore path, password, address or message class, and a malformed address or
 * port, before any connection exists. connect then loads the keystore, builds the TLS socket,
 * connects within the timeout and, as its last step, wraps the socket streams in
 * ProtoMessageReader and ProtoMessageWriter.
 */
package com.zalnolio.base.transport;

import com.google.protobuf.AbstractMessage;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.security.KeyStore;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Transfer layer for SSL.
 */
public class SslTransferLayer<T extends AbstractMessage>
        extends BaseTransportLayer<T> {

    /**
     * The transport configuration.
     */
    private Config<T> config;

    /**
     * Build the ssl transport layer.
     *
     * @param config the config
     * @throws InvalidPortException    if the target port is invailed
     * @throws InvalidAddressException if the ip address is invailed
     */
    protected SslTransferLayer(Config<T> config)
            throws InvalidAddressException, InvalidPortException {

        // The keystore checks come first, so a config missing both keystore and address reports
        // the keystore; each null here throws NullPointerException rather than a checked
        // exception.
        if (null == config.keystorePath) {
            throw new NullPointerException("SSLProtoBufTransferLayer keystore file is null.");
        }

        if (null == config.keystorePassword) {
            throw new NullPointerException("SSLProtoBufTransferLayer keystore password is null.");
        }

        if (null == config.address) {
            throw new NullPointerException("SSLProtoBufTransferLayer address is null.");
        }

        if (null == config.messageClass) {
            throw new NullPointerException("SSLProtoBufTransferLayer protobuf class is null.");
        }

        if (!isValidIp(config.address) && !isValidDomain(config.address)) {
            throw new InvalidAddressException("SSLProtoBufTransferLayer "
                    + config.address + " is invalid");
        }

        if (!isValidPort(config.port)) {
            throw new InvalidPortException("SSLProtoBufTransferLayer "
                    + config.port + " is invalid");
        }

        this.config = config;
    }

    @Override
    public synchronized void connect() throws IOException {
        try {

            // The keystore serves only as a trust store: its certificates feed the X509 trust
            // managers below.
            KeyStore ks = KeyStore.getInstance("BKS");

            java.io.FileInputStream inputStream = new java.io.FileInputStream(config.keystorePath);

            try {
                ks.load(inputStream, config.keystorePassword.toCharArray());
            } finally {
                inputStream.close();
            }

            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");

            tmf.init(ks);

            TrustManager[] tm = tmf.getTrustManagers();

            SSLContext sslc = SSLContext.getInstance("TLS");
            // Null key managers mean the client presents no certificate of its own; null
            // randomness lets the platform pick its default source.
            sslc.init(null, tm, null);


            // The socket is created unconnected so that the timeout-bound connect below can be
            // used.
            socket = sslc.getSocketFactory().createSocket();
            ((SSLSocket) socket).setUseClientMode(true);
            ((SSLSocket) socket).addHandshakeCompletedListener(new HandshakeCompletedListener() {
                @Override
                public void handshakeCompleted(HandshakeCompletedEvent event) {
                    // Logs the layer and the handshake event to standard output once the TLS
                    // handshake finishes.
                    System.out.println(SslTransferLayer.this.toString() + ":handshakeCompleted " + event.toString());
                }
            });
        } catch (Exception e) {
            // Any setup failure, such as a missing file or a wrong password, surfaces as a
            // SocketException carrying the original message.
            throw new SocketException("SSLProtoBufTransferLayer" + ":" + e.getMessage());
        }

        InetSocketAddress address = new InetSocketAddress(config.address, config.port);

        // Prompt transport.
        socket.setTcpNoDelay(true);
        // Reader and writer are assigned only after connect succeeds, so until then the inherited
        // send does nothing and receive returns null.
        socket.connect(address, config.connectTimeout);
        reader = new ProtoMessageReader<>(socket.getInputStream(), config.messageClass, config.messageType);
        writer = new ProtoMessageWriter<>(socket.getOutputStream(), config.messageType, config.wrapperType);
    }

    /**
     * Util to build the ssl transport layer.
     */
    private static class Config<T extends AbstractMessage> {

        /**
         * Path of a BKS keystore file, read again on every connect.
         */
        public String keystorePath;

        public String keystorePassword;

        public String address = null;

        /**
         * The -1 default fails the port check, so setPort must be called before build.
         */
        public int port = -1;

        /**
         * The connect timeout value in milliseconds.
         */
        public int connectTimeout = 1000 * 60; // one minute by default

        /**
         * Frame type written before each message, and the only type the reader parses; frames of
         * other types are read and then returned as null.
         */
        public short messageType;

        /**
         * Type of the outer header that sendWrapped puts before the message frame; its length also
         * counts the inner 6-byte header.
         */
        public short wrapperType;

        public Class<T> messageClass;
    }

    /**
     * Builder class for SslTransferLayer.
     *
     * @param <T> the protobuf message class.
     */
    public static class Builder<T extends AbstractMessage> {
        public Builder() {
            config = new Config<>();
        }

        /**
         * Set the IP address.
         *
         * @param address ip
         * @return builder
         */
        public Builder<T> setAddress(String address) {
            config.address = address;
            return this;
        }

        /**
         * Set the IP port.
         *
         * @param port port
         * @return builder
         */
        public Builder<T> setPort(int port) {
            config.port = port;
            return this;
        }

        /**
         * Set the connect timeout.
         *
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

        public Builder<T> setKeystorePath(String path) {
            config.keystorePath = path;
            return this;
        }

        public Builder<T> setKeystorePassword(String password) {
            config.keystorePassword = password;
            return this;
        }

        /**
         * Build a transport layer.
         *
         * @return transport layer
         */
        public TransferLayer<T> build()
                throws InvalidAddressException, InvalidPortException {
            // The layer keeps this same Config object, so setter calls made after build also
            // change that layer's settings.
            return new SslTransferLayer<>(this.config);
        }

        private Config<T> config;
    }
}
