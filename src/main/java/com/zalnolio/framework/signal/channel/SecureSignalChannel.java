/*
 * Opens a TLS signal channel whose server certificate is checked against a BKS trust store read
 * from a file path. The Builder collects host, port, timeout and keystore details, and the
 * constructor validates them. connect() then loads the trust store, builds an SSL socket, connects
 * it and wraps its streams in the shared framing reader and writer.
 */
package com.zalnolio.framework.signal.channel;

import com.zalnolio.framework.utils.LogUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.security.InvalidParameterException;
import java.security.KeyStore;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SecureSignalChannel extends AbstractSignalChannel {

    private SecureChannelConfig config;

    private static class SecureChannelConfig {
        public String host = null;
        public int port = -1;
        public int timeout = 60000;
        public String keystorePath;
        public String keystorePassword;
    }

    /**
     * Checks run in the order keystore path, password, host, then port, so the first missing or
     * invalid value decides the exception; the default port of -1 fails.
     */
    protected SecureSignalChannel(SecureChannelConfig config) {
        if (config.keystorePath == null) {
            throw new NullPointerException("SecureSignalChannel keystore file is null.");
        }

        if (config.keystorePassword == null) {
            throw new NullPointerException("SecureSignalChannel keystore password is null.");
        }

        if (config.host == null) {
            throw new NullPointerException("SecureSignalChannel address is null.");
        }
        if (!isValidIpAddress(config.host) && !isValidDomain(config.host)) {
            throw new InvalidParameterException("SecureSignalChannel " + config.host
                    + " is invalid");
        }
        if (!isValidPort(config.port)) {
            throw new InvalidParameterException("SecureSignalChannel " + config.port
                    + " is invalid");
        }

        this.config = config;
    }

    public static class Builder {
        private SecureChannelConfig config;

        public Builder() {
            this.config = new SecureChannelConfig();
        }

        public Builder setHost(String value) {
            config.host = value;
            return this;
        }

        public Builder setPort(int value) {
            config.port = value;
            return this;
        }

        public Builder setTimeout(int value) {
            config.timeout = value;
            return this;
        }

        public Builder setKeystorePath(String value) {
            config.keystorePath = value;
            return this;
        }

        public Builder setKeystorePassword(String value) {
            config.keystorePassword = value;
            return this;
        }

        public SignalChannel build() {
            return new SecureSignalChannel(config);
        }
    }

    @Override
    public synchronized void connect() throws IOException {
        // Any failure while loading the trust store or building the socket, such as a missing
        // file, a wrong password or an unavailable BKS provider, is rethrown as a SocketException
        // that carries only the original message.
        try {
            // Initialize keystore
            KeyStore trustKeyStore = KeyStore.getInstance("BKS");
            FileInputStream trustKeyStoreInputStream = new FileInputStream(config.keystorePath);
            try {
                trustKeyStore.load(trustKeyStoreInputStream, config.keystorePassword.toCharArray());
            } finally {
                // Closed in finally, so the file handle is released even when load fails on a bad
                // password or a corrupt file.
                trustKeyStoreInputStream.close();
            }

            // Trust manager
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init(trustKeyStore);
            TrustManager[] trustManagers = tmf.getTrustManagers();

            // Context
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers are passed, so no client certificate is offered; trust managers come
            // from the keystore and randomness from the default source.
            context.init(null, trustManagers, null);
            // Created unconnected, so the timeout below can apply to the TCP connect.
            socket = context.getSocketFactory().createSocket();
            ((SSLSocket) socket).setUseClientMode(true);

            ((SSLSocket) socket).addHandshakeCompletedListener(new HandshakeCompletedListener() {
                @Override
                public void handshakeCompleted(HandshakeCompletedEvent event) {
                    System.out.println(SecureSignalChannel.this.toString() + ":handshakeCompleted "
                            + event.toString());
                }
            });
        } catch (Exception e) {
            throw new SocketException("SSLProtoBufTransferLayer:" + e.getMessage());
        }

        // SocketAddress
        LogUtil.D("securesignal connect "+config.host+ "/"+config.port +"/"+config.timeout);
        SocketAddress socketAddress = new InetSocketAddress(config.host, config.port);
        socket.setTcpNoDelay(true);
        // Errors from the TCP connect propagate as thrown, outside the wrapping above.
        socket.connect(socketAddress, config.timeout);

        reader = new SignalInputStream(socket.getInputStream());
        writer = new SignalOutputStream(socket.getOutputStream());
    }

}
