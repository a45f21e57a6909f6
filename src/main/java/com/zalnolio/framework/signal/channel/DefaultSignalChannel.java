/*
 * Opens a plain TCP signal channel to a host and port that are checked at construction, using the
 * framing streams from the base class. Callers fill a Builder, build() validates, and connect()
 * then creates the socket and wraps its streams.
 */
package com.zalnolio.framework.signal.channel;

import com.zalnolio.framework.utils.LogUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.InvalidParameterException;

public class DefaultSignalChannel extends AbstractSignalChannel {
    private ChannelConfig config;

    /**
     * A null host gives NullPointerException; a host that is neither a dotted quad nor a dotted
     * domain, or a port outside 0 to 65535, gives InvalidParameterException. The default port of
     * -1 fails, so setPort is required.
     */
    protected DefaultSignalChannel(ChannelConfig config) {
        if (config.host == null) {
            throw new NullPointerException("DefaultSignalChannel address is null.");
        }
        if (!isValidIpAddress(config.host) && !isValidDomain(config.host)) {
            throw new InvalidParameterException("DefaultSignalChannel " + config.host
                    + " is invalid");
        }
        if (!isValidPort(config.port)) {
            throw new InvalidParameterException("DefaultSignalChannel " + config.port
                    + " is invalid");
        }

        this.config = config;
    }

    @Override
    public synchronized void connect() throws IOException {
        // Creates a new socket on each call; reader and writer are only replaced once the connect
        // succeeds.
        socket = new Socket();

        LogUtil.D("defaultsignal connect "+config.host+"/"+config.port+"/"+config.timeout);
        SocketAddress socketAddress = new InetSocketAddress(config.host, config.port);
        // Set before connecting; it disables Nagle's algorithm, so small signal frames go out
        // without a batching delay.
        socket.setTcpNoDelay(true);
        socket.connect(socketAddress, config.timeout);

        reader = new SignalInputStream(socket.getInputStream());
        writer = new SignalOutputStream(socket.getOutputStream());
    }

    private static class ChannelConfig {
        public String host = null;
        public int port = -1;
        /**
         * Milliseconds passed to Socket.connect; 0 waits without limit.
         */
        public int timeout = 60000;
    }

    public static class Builder {
        private ChannelConfig config;

        public Builder() {
            this.config = new ChannelConfig();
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

        /**
         * The built channel keeps this same config object, so setters called on the Builder
         * afterwards change what connect() uses, and those changes are not validated.
         */
        public SignalChannel build() {
            return new DefaultSignalChannel(config);
        }
    }

}
