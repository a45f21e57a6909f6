/*
 * Reads length-prefixed signal frames from a socket stream: a big-endian 2-byte type, a 4-byte
 * length, then that many payload bytes, returned as SignalData. If the stream ends partway through
 * a frame, the read throws an IOException.
 */
package com.zalnolio.framework.signal.channel;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SignalInputStream extends DataInputStream {

    private static final int CHUNK_SIZE = 8192;

    public SignalInputStream(InputStream in) {
        super(in);
    }

    public synchronized SignalData readPacket() throws IOException {
        // Read type
        short type = readShort();

        // read data
        int dataLen = readInt();
        byte[] data = readData(dataLen);

        SignalData pkg = new SignalData();
        pkg.type = type;
        pkg.data = data;
        return pkg;
    }

    private byte[] readData(int dataLen) throws IOException {
        // A negative length, such as one from a corrupted header, is rejected before any
        // allocation.
        if (dataLen < 0) {
            throw new IOException("Invalid packet length: " + dataLen);
        }
        if (dataLen <= CHUNK_SIZE) {
            byte[] data = new byte[dataLen];
            readFully(data, dataLen);
            return data;
        }
        // Larger bodies are gathered chunk by chunk, so memory grows with the bytes actually
        // received rather than with the declared length; 20000 bytes arrive as 8192, 8192 and
        // 3616.
        ByteArrayOutputStream out = new ByteArrayOutputStream(CHUNK_SIZE);
        byte[] chunk = new byte[CHUNK_SIZE];
        int remaining = dataLen;
        while (remaining > 0) {
            int len = Math.min(remaining, CHUNK_SIZE);
            readFully(chunk, len);
            out.write(chunk, 0, len);
            remaining -= len;
        }
        return out.toByteArray();
    }
    private void readFully(byte[] buf, int totalLen) throws IOException {
        int readLen = 0, offset = 0;
        while(totalLen > 0) {
            // read may return fewer bytes than requested, so the loop advances offset until
            // totalLen bytes are in; -1 means the peer closed the stream.
            readLen = read(buf, offset, totalLen);
            if(readLen == -1){
                throw new IOException("Socket connection is disconnected, return -1.");
            }
            totalLen -= readLen;
            offset += readLen;
        }
    }
}
