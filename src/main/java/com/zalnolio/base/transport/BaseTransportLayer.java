/*
 * Shared socket plumbing for protobuf transports: subclasses open the socket and assign reader and
 * writer in connect, while this class sends and receives through them and closes all three. Writes
 * are serialized on writeLock; before connect or after close, sends do nothing and receive returns
 * null. It also holds the address and port checks that subclass constructors run.
 */
package com.zalnolio.base.transport;

import com.google.protobuf.AbstractMessage;

import java.io.IOException;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for transport layers.
 */
public abstract class BaseTransportLayer<T extends AbstractMessage> implements TransferLayer<T> {

    protected Socket socket;

    protected MessageReader<T> reader;

    private Object readLock = new Object();

    protected MessageWriter<T> writer;

    private Object writeLock = new Object();

    @Override
    public void send(T protoMessage) throws IOException {
        synchronized (writeLock) {
            if (null != writer) {
                writer.writeMessage(protoMessage);
            }
        }
    }

    @Override
    public void sendWrapped(T protoMessage) throws IOException {
        synchronized (writeLock) {
            if (null != writer) {
                writer.writeWrappedMessage(protoMessage);
            }
        }
    }


    @Override
    public T receive() throws IOException {
        // Only the copy is taken under the lock, so a blocking read never holds readLock and close
        // can still proceed.
        MessageReader<T> current;
        synchronized (readLock) {
            current = reader;
        }
        if (null != current) {
            return current.receive();
        } else {
            return null;
        }
    }

    @Override
    public synchronized void close() throws IOException {

        synchronized (writeLock) {

            if (null != writer) {
                writer.close();
                writer = null;
            }
        }

        synchronized (readLock) {

            if (null != reader) {
                reader.close();
                reader = null;
            }
        }

        if (null != socket) {
            socket.close();
            socket = null;
        }
    }

    protected boolean isValidIp(String address) {

        if (address == null || address.length() < 7 || address.length() > 15 || "".equals(address)) {
            return false;
        }

        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";

        Pattern pat = Pattern.compile(rexp);

        Matcher mat = pat.matcher(address);

        boolean result = mat.matches();

        return result;
    }

    protected boolean isValidPort(int port) {
        // Accepts 0 through 65535 inclusive, so the builders' default of -1 fails.
        if (0 <= port && port <= 0xffff) {
            return true;
        }

        return false;
    }

    protected boolean isValidDomain(String address) {

        if (address == null || "".equals(address)) {
            return false;
        }

        // Requires two or more dot-separated labels of up to 63 letters, digits or hyphens, none
        // starting with a hyphen, so example.com passes but localhost fails.
        String rexp = "[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+\\.?";

        Pattern pat = Pattern.compile(rexp);

        Matcher mat = pat.matcher(address);

        boolean result = mat.matches();

        return result;

    }
}
