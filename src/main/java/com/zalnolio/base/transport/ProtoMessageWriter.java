package com.zalnolio.base.transport;

import com.google.protobuf.AbstractMessage;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * DataOutputStream writes the short type and the int length big-endian, matching
 * ProtoMessageReader.
 */
public class ProtoMessageWriter<T extends AbstractMessage> extends DataOutputStream
        implements MessageWriter<T> {

    private final short messageType;

    private final short wrapperType;

    public ProtoMessageWriter(OutputStream outputStream, short messageType, short wrapperType) {
        super(outputStream);
        this.messageType = messageType;
        this.wrapperType = wrapperType;
    }

    /**
     * Write message to the output stream, without wrapping the frames.
     * @param protoMessage
     * @throws IOException
     */
    public void writeRaw(T protoMessage) throws IOException {
        // Does not flush; writeMessage flushes after calling this.
        writeFrame(protoMessage, false);
    }

    /**
     * Flushing after each frame sends it at once instead of leaving it buffered.
     */
    @Override
    public void writeMessage(T protoMessage) throws IOException {
        writeRaw(protoMessage);
        this.flush();
    }

    /**
     * Write wrapped message to output stream.
     * @param protoMessage
     * @throws IOException
     */
    public void writeWrapped(T protoMessage) throws IOException {
        writeFrame(protoMessage, true);
    }

    @Override
    public void writeWrappedMessage(T protoMessage) throws IOException {
        writeWrapped(protoMessage);
        this.flush();
    }

    /**
     * Write the message frame to the output stream for target message.
     * @param protoMessage  the message to be sent
     * @param addWrapped    true, prepend a wrapper frame header with the total length
     *                      false, only write the message frame
     * @throws IOException  if an I/O error occurs
     */
    private synchronized void writeFrame(T protoMessage,
            boolean addWrapped) throws IOException {

        // A null message writes nothing and raises no error. Synchronization keeps concurrent
        // senders from interleaving the headers and bodies of different frames.
        if (null != protoMessage) {
            byte[] asbytes = protoMessage.toByteArray();

            if (null != asbytes) {
                if (addWrapped) {
                    writeShort(wrapperType);
                    // The outer length covers the whole inner frame: body plus a 2-byte type plus
                    // a 4-byte length. A 10-byte body gives an outer length of 16 and 22 bytes on
                    // the wire.
                    writeInt(asbytes.length + 2 + 4);
                }

                writeShort(messageType);
                writeInt(asbytes.length);
                write(asbytes);
            }
        }
    }
}
