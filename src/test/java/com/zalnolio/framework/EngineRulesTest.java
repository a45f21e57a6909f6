package com.zalnolio.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.zalnolio.base.transport.ProtoMessageReader;
import com.zalnolio.base.transport.ProtoMessageWriter;
import com.zalnolio.framework.signal.channel.AbstractSignalChannel;
import com.zalnolio.framework.signal.channel.RelayData;
import com.zalnolio.framework.signal.channel.SignalData;
import com.zalnolio.framework.signal.channel.SignalInputStream;
import com.zalnolio.framework.signal.channel.SignalOutputStream;
import com.zalnolio.framework.utils.crypto.AesCipher;
import com.zalnolio.framework.utils.crypto.CryptoUtil;
import com.zalnolio.protobuf.dp.DataProtos.DataProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;

/** The engine's own rules: protobuf frames, signal frames and its ciphers. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

    private static DataProtocol protocol(String id) {
        return DataProtocol.newBuilder().setVersion(1).setType(6).setId(id)
                .setDataBytes(ByteString.copyFrom(new byte[] {1, 2, 3})).build();
    }

    @Test
    public void protoFramesReadBackAndOtherTypesAreSkipped() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ProtoMessageWriter<DataProtocol> writer = new ProtoMessageWriter<>(out, (short) 9, (short) 255);
        ProtoMessageWriter<DataProtocol> other = new ProtoMessageWriter<>(out, (short) 7, (short) 255);
        writer.writeMessage(protocol("a"));
        other.writeMessage(protocol("skipped"));
        writer.writeMessage(protocol("b"));

        ProtoMessageReader<DataProtocol> reader = new ProtoMessageReader<>(
                new ByteArrayInputStream(out.toByteArray()), DataProtocol.class, (short) 9);
        assertEquals(protocol("a"), reader.receive());
        assertNull(reader.receive());
        assertEquals("b", reader.receive().getId());
    }

    @Test
    public void wrappedFrameCarriesTheInnerFrameLength() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new ProtoMessageWriter<DataProtocol>(out, (short) 9, (short) 255).writeWrappedMessage(protocol("a"));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(255, in.readShort());
        int inner = in.readInt();
        assertEquals(out.size() - 6, inner);
        assertEquals(9, in.readShort());
        assertEquals(inner - 6, in.readInt());
    }

    @Test
    public void signalPacketAndRelayFramesReadBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SignalOutputStream writer = new SignalOutputStream(out);
        writer.writePacketAndFlush((short) 254, null);
        writer.writePacketAndFlush((short) 255, new byte[] {5, 6});
        RelayData relay = new RelayData();
        relay.type = 3;
        relay.dstId = "user-b";
        relay.dataType = 207;
        relay.data = new byte[] {9};
        writer.writeRelayDataAndFlush(relay);

        SignalInputStream reader = new SignalInputStream(new ByteArrayInputStream(out.toByteArray()));
        SignalData empty = reader.readPacket();
        assertEquals(254, empty.type);
        assertEquals(0, empty.data.length);
        SignalData packet = reader.readPacket();
        assertEquals(255, packet.type);
        assertArrayEquals(new byte[] {5, 6}, packet.data);
        SignalData relayed = reader.readPacket();
        assertEquals(3, relayed.type);
        DataInputStream body = new DataInputStream(new ByteArrayInputStream(relayed.data));
        byte[] dst = new byte[body.readInt()];
        body.readFully(dst);
        assertEquals("user-b", new String(dst, "UTF-8"));
        assertEquals(207, body.readShort());
        assertEquals(1, body.readInt());
        assertEquals(9, body.readByte());
    }

    @Test(expected = java.io.IOException.class)
    public void negativeSignalLengthIsRefused() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        java.io.DataOutputStream data = new java.io.DataOutputStream(out);
        data.writeShort(1);
        data.writeInt(-4);
        new SignalInputStream(new ByteArrayInputStream(out.toByteArray())).readPacket();
    }

    @Test
    public void aChannelReadsAsClosedOnlyOnceClosed() throws Exception {
        AbstractSignalChannel channel = new AbstractSignalChannel() {
            @Override
            public void connect() {
            }
        };
        assertFalse(channel.isClosed());
        channel.close();
        assertTrue(channel.isClosed());
    }

    @Test
    public void aesRoundTripPadsToTheBlock() {
        AesCipher cipher = new AesCipher();
        cipher.setKey("0123456789abcdef");
        byte[] sealed = cipher.encrypt("hello".getBytes());
        assertEquals(16, sealed.length);
        byte[] opened = cipher.decrypt(sealed);
        assertEquals("hello", new String(opened, 0, 5));
        assertEquals(0, opened[5]);
    }

    @Test
    public void rsaEncryptWithPublicPartsDecryptsWithPrivateKey() throws Exception {
        HashMap<String, Object> keys = CryptoUtil.generateKeyPair(1024);
        RSAPublicKey publicKey = (RSAPublicKey) keys.get("public");
        byte[] sealed = CryptoUtil.encryptWithPublicKey(CryptoUtil.getModulusBase64(publicKey),
                CryptoUtil.getExponentBase64(publicKey), "session-key");
        byte[] opened = CryptoUtil.decryptWithPrivateKey(sealed, (RSAPrivateKey) keys.get("private"));
        assertEquals("session-key", new String(opened, "UTF-8"));
    }
}
