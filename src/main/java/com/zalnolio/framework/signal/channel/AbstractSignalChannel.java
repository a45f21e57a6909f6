/*
 * Supplies the stream plumbing shared by concrete channels: a subclass's connect() opens the
 * socket and sets reader and writer, and sends and receives then go through them. Sends and
 * receives lock separately, so a receive blocked on the socket does not stall a send, while close
 * and the state checks lock on the channel itself. After close all three fields are null, so sends
 * do nothing and receives return null.
 */
package com.zalnolio.framework.signal.channel;

import com.zalnolio.framework.utils.LogUtil;

import java.io.IOException;
import java.net.Socket;
import java.util.regex.Pattern;

public abstract class AbstractSignalChannel implements SignalChannel {
    protected Socket socket;

    protected SignalInputStream reader;
    protected SignalOutputStream writer;

    private Object readLock = new Object();
    private Object writeLock = new Object();
    /** Set by close(), which also drops the socket, so a closed channel still reads as closed. */
    private boolean closed;

    @Override
    public void sendSignalData(SignalData signalData) throws IOException {

        synchronized (writeLock) {
            SignalOutputStream out = writer;
            LogUtil.D("abs sendSignalData , " + out + "/" + signalData);
            // A missing writer or a null signalData is skipped without an exception.
            if (out != null && signalData != null) {
                out.writePacketAndFlush(signalData.type, signalData.data);
            }
        }
    }

    @Override
    public void sendRelayData(RelayData relayData) throws IOException {
        synchronized (writeLock) {
            if (writer != null) {
                writer.writeRelayDataAndFlush(relayData);
            }
        }

    }

    @Override
    public SignalData receiveData() throws IOException {
        synchronized (readLock) {
            return reader == null ? null : reader.readPacket();
        }
    }

    @Override
    public synchronized boolean isClosed() {
        // A fresh channel has neither a socket nor the flag set, so it reads as not closed.
        return socket == null ? closed : socket.isClosed();
    }

    @Override
    public synchronized boolean isConnected() {
        return socket == null ? false : socket.isConnected();
    }

    @Override
    public synchronized void close() throws IOException {
        closed = true;

        if (writer != null) {
            writer.close();
            writer = null;
        }

        if (reader != null) {
            reader.close();
            reader = null;
        }

        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    protected boolean isValidIpAddress(String ip) {
        if (ip == null || ip.length() < 7 || ip.length() > 15 || "".equals(ip)) {
            return false;
        }
        String regex = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])"
                + "(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        return Pattern.compile(regex).matcher(ip).matches();
    }

    protected boolean isValidPort(int port) {
        return port >= 0 && port <= 65535;
    }

    protected boolean isValidDomain(String domain) {
        if (domain == null || "".equals(domain)) {
            return false;
        }
        // Needs at least two letter-or-digit labels of up to 63 characters each, with an optional
        // trailing dot: example.com passes and localhost fails.
        String regex = "[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+\\.?";
        return Pattern.compile(regex).matcher(domain).matches();
    }

}
