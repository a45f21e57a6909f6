package com.zalnolio.base.transport;

import com.google.protobuf.AbstractMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Protobuf message reader implementation.
 * All messages will be wrapped by a Frame in order to detect the message type
 * and the message length. So this is a received frame and follow by the
 * real received message.
 * ---------------------------------------------------------
 * | 2Bytes Type | 4Bytes Length | N Bytes Content |
 * --------------------------------------------------------
 */
public class ProtoMessageReader<T extends AbstractMessage> extends DataInputStream
        implements MessageReader<T> {

    private final Class<T> messageClass;

    /**
     * Only frames with this type are parsed; frames of other types are read and dropped.
     */
    private final short messageType;

    public ProtoMessageReader(InputStream inputStream, Class<T> messageClass, short messageType) {
        super(inputStream);
        this.messageClass = messageClass;
        this.messageType = messageType;
    }

    /**
     * Receive and parse the protobuffer message.
     * @return the protobuffer message, or null if the frame type does not match.
     * @throws IOException
     */
    @Override
    public T receive() throws IOException {
        // DataInputStream reads the header big-endian. End of stream here surfaces as
        // EOFException.
        short type = this.readShort();
        int length = this.readInt();
        // Without this check, a negative length would fail later in readContent as
        // NegativeArraySizeException.
        if (length < 0) {
            throw new IOException("Invalid frame length " + length + ".");
        }
        // The body is consumed even when the type mismatches, which keeps the stream aligned on
        // the next header. A mismatch returns null, the same as a failed parse.
        byte[] content = readContent(length);

        if (type == messageType) {
            return parseMessage(content, messageClass);
        }

        return null;
    }

    /**
     * Reads in chunks of at most 8192 bytes, so memory grows with the bytes actually received
     * rather than with the header's claimed length. For example, length 20000 reads 8192, 8192,
     * then 3616 bytes. Length 0 yields an empty array.
     */
    private byte[] readContent(int length) throws IOException {
        byte[] buffer = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
        int remaining = length;
        while (remaining > 0) {
            int chunk = Math.min(remaining, buffer.length);
            readFully(buffer, chunk);
            out.write(buffer, 0, chunk);
            remaining -= chunk;
        }
        return out.toByteArray();
    }

    /**
     * read may return fewer bytes than asked for, so this loops until the chunk is full. A return
     * of -1 means the stream ended mid-frame.
     */
    private void readFully(byte[] b, int length) throws IOException {
        int num = 0;

        int offset = 0;

        while (length > 0) {
            num = read(b, offset, length);

            if (num == -1) {

                throw new IOException("Socket connection is disconnected, return "
                        + num + ".");
            }

            length -= num;
            offset += num;
        }
    }

    /**
     * Calls the static parseFrom(byte[]) that protobuf generates on message classes.
     * getDeclaredMethod finds only methods declared on cls itself. Any reflection or parse failure
     * is printed and yields null.
     */
    @SuppressWarnings("unchecked")
    private T parseMessage(byte[] bytes, Class<T> cls) {

        Object result = null;

        // nothing to parse
        if (null == bytes) {
            return null;
        }

        if (null == cls) {
            return null;
        }

        try {
            Method parseMethod = cls.getDeclaredMethod("parseFrom", bytes.getClass());

            if (null != parseMethod) {
                result = parseMethod.invoke(null, bytes);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return (T)result;
    }
}
