/*
 * Writes frames in the same layout SignalInputStream reads: a 2-byte type, a 4-byte length, then
 * the body, all big-endian. Relay frames nest the destination id, data type and payload inside
 * that body, and the AndFlush variants push the bytes out after writing.
 */
package com.zalnolio.framework.signal.channel;

import com.zalnolio.framework.utils.LogUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SignalOutputStream extends DataOutputStream {
    public SignalOutputStream(OutputStream out) {
        super(out);
    }

    /**
     * Write packet to output stream
     * 
     * @param type
     *            Packet type
     * @param body
     *            Packet data
     * @throws IOException
     */
    public synchronized void writePacket(short type, byte[] body) throws IOException {
        // Header
        writeShort(type);

        // A null body is sent with length 0, so the reader gets an empty payload, not null.
        if (body != null) {
            LogUtil.D("write,data.length == " + body.length);
            writeInt(body.length);
            write(body);
        } else {
            LogUtil.D("relayData.data is null");
            writeInt(0);
        }

    }

    public void writePacketAndFlush(short type, byte[] body) throws IOException {
        writePacket(type, body);
        this.flush();
    }

    public synchronized void writeRelayData(RelayData relayData) throws IOException {
        // A null relayData, data or dstId is logged and nothing is written, so no partial frame
        // reaches the stream.
        if (relayData == null) {
            LogUtil.E("relayData is null ");
            return;
        }
        // data array
        byte[] data = relayData.data;

        String dstId = relayData.dstId;
        short relayType = relayData.type;
        short dataType = relayData.dataType;

        if (data == null) {
            LogUtil.E("relayData.data is null ");
            return;
        }

        if (dstId == null) {
            LogUtil.E("relayData.dstId is null ");
            return;
        }

        // Header
        writeShort(relayType);

        byte[] dstIdBytes = dstId.getBytes("UTF-8");
        // Counts the dstId length int, the dataType short, the data length int and both byte
        // arrays: dstId "ab" with 10 data bytes gives 4+2+4+10+2 = 22, which is 28 bytes on the
        // wire with the header.
        int bodyLen = 4 + 2 + 4 + data.length + dstIdBytes.length;
        writeInt(bodyLen);

        // relay receiver id
        writeInt(dstIdBytes.length);
        write(dstIdBytes);
        // user data type
        writeShort(dataType);

        writeInt(data.length);
        write(data);

    }

    /**
     * Write relay data packet to output stream
     * 
     * @param relayData
     *            relay data to write
     * @throws IOException
     */
    public void writeRelayDataAndFlush(RelayData relayData) throws IOException {
        writeRelayData(relayData);
        this.flush();
        LogUtil.D("write completed" );
    }

}
