package com.zalnolio.framework.desktop2;

import com.zalnolio.framework.protocol.LoginResults.LoginResult;
import com.zalnolio.framework.utils.LogUtil;
import com.zalnolio.protobuf.dp.DataProtos;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * The desktop session's data connection to the desktop server: frames of [int length][DataProtocol]
 * over TCP. Requests and responses take their signal ids from DesktopMessageRules, keyed by the
 * session id this client was created with, and incoming messages whose ids do not match are
 * dropped. A login answer is reported through onProtocolEvent; every other message reaches
 * onDataReceived as its bytes.
 */
class DesktopClientImpl implements DesktopClient {

    private static final int GRAPHIC = 9;
    private static final int LOGIN = 1;
    private static final int LOGIN_RESPOND = 2;

    private final DesktopMessageRules rules;
    private volatile DesktopClientListener listener;
    private volatile Socket socket;
    private DataOutputStream out;
    private volatile boolean paused;

    DesktopClientImpl(String name) {
        rules = new DesktopMessageRules(name);
    }

    private static void Logd(String msg) {
        LogUtil.D("[DesktopClient]" + msg);
    }

    @Override
    public DataProtos.DataProtocol createRequest(int signalID) {
        return DataProtos.DataProtocol.newBuilder().setVersion(1).setType(signalID)
                .setId(rules.getSignalId(signalID)).setSessionId(rules.getSessionId()).build();
    }

    @Override
    public DataProtos.DataProtocol createResponse(int signalID) {
        return createRequest(signalID);
    }

    /** Logs in to the desktop server for this client's session. */
    @Override
    public void startSession(String account, int vendor, String host, String port) {
        sendPacket(createRequest(LOGIN).toBuilder().setLogin(DataProtos.DataLogin.newBuilder().setProductType(vendor)
                .setUserInfo(DataProtos.DataUserInfo.newBuilder().setAccountId(account))).build());
    }

    // The call-center and conference messages below are not part of a desktop session here.
    @Override
    public void sendCallerInfo(int callerSession, String diu, String calleeSession, String namem, String type,
            String from, int code, String token, String deviceId, String deviceModel, String osVersion,
            String appVersion) {
    }

    @Override
    public void sendMediaConfig(int mediaType, List<Integer> uriP2p, int mode, int tokens, byte[] tcpRequestTimeout,
            int tcpResponseTimeout, int tcpIdleConnectInterval, int tcpIdleNetWorkTimeout, String calleePhone,
            int tcpKeepAliveInterval, int fps, int firsize, int initsize, int quality, int pollingInterval, int qos,
            int mtu, int mtv, int broadCastType) {
    }

    @Override
    public void sendCalleeInfo(int callerSession, String diu, String calleeSession, String namem, String type,
            String from, int code, String token, String deviceId, String deviceModel, String osVersion,
            String appVersion) {
    }

    @Override
    public void sendConferenceInvite(int callerSession, List<Integer> participants, String dects, String setlock,
            int videoDefinition, String keyGroupPosition, int isGroupCall, int type, int keyPrivateGraffitiApply,
            int keyGraffitiBoard) {
    }

    @Override
    public void startMedia() {
        setPaused(false);
    }

    @Override
    public void stopMedia() {
        setPaused(true);
    }

    @Override
    public void reportLatency(int seq, int connectivity, int rtt, long connectivityTtl) {
    }

    /** Connects on a thread of its own, which then reads the server's frames until the connection ends. */
    @Override
    public void connect(final String strIp, final int strPort) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket connection = new Socket();
                try {
                    connection.connect(new InetSocketAddress(strIp, strPort), 10000);
                    synchronized (DesktopClientImpl.this) {
                        socket = connection;
                        out = new DataOutputStream(connection.getOutputStream());
                    }
                    DesktopClientListener l = listener;
                    if (l != null) {
                        l.onConnected();
                    }
                    readLoop(new DataInputStream(connection.getInputStream()));
                } catch (IOException e) {
                    Logd("connection ended " + e);
                }
                synchronized (DesktopClientImpl.this) {
                    if (socket == connection) {
                        disconnect();
                    }
                }
                try {
                    connection.close();
                } catch (IOException ignored) {
                }
                DesktopClientListener l = listener;
                if (l != null) {
                    l.onDisconnected();
                }
            }
        }, "desktop-client").start();
    }

    private void readLoop(DataInputStream in) throws IOException {
        while (true) {
            byte[] frame = new byte[in.readInt()];
            in.readFully(frame);
            DataProtos.DataProtocol packet = DataProtos.DataProtocol.parseFrom(frame);
            if (!rules.checkSignalId(packet.getId(), packet.getType())) {
                Logd("signal discard " + packet.getType());
                continue;
            }
            DesktopClientListener l = listener;
            if (l == null) {
                continue;
            }
            if (packet.getType() == LOGIN_RESPOND) {
                int result = packet.getLoginRespond().getResult();
                l.onProtocolEvent(result == LoginResult.SUCCESS.getResult() ? LoginResult.SUCCESS : LoginResult.FAILED);
            } else {
                l.onDataReceived(frame, frame.length);
            }
        }
    }

    @Override
    public void resendRequest(int signalID) {
    }

    @Override
    public void cancelRequest(int signalID) {
    }

    @Override
    public void removeRequest(int signalID) {
    }

    @Override
    public boolean isIdle() {
        return socket == null;
    }

    /** Closes the connection without telling the listener. */
    @Override
    public void release() {
        listener = null;
        disconnect();
        rules.clearAll();
    }

    @Override
    public void sendData(byte[] strData, int iSession) {
        sendPacket(createRequest(GRAPHIC).toBuilder().setGraphic(DataProtos.Graphic.newBuilder()
                .setData(com.google.protobuf.ByteString.copyFrom(strData)).setDataLength(strData.length)
                .setCounter(iSession)).build());
    }

    /** Sends from any thread; a picture is dropped while paused, and anything before the connection is up. */
    @Override
    public synchronized void sendPacket(DataProtos.DataProtocol packet) {
        if (out == null || (paused && packet.getType() == GRAPHIC)) {
            return;
        }
        try {
            byte[] frame = packet.toByteArray();
            out.writeInt(frame.length);
            out.write(frame);
            out.flush();
        } catch (IOException e) {
            Logd("send failed " + e);
            disconnect();
        }
    }

    @Override
    public void setListener(DesktopClientListener l) {
        listener = l;
    }

    @Override
    public void scheduleTimeout(int signalId, long seq) {
    }

    @Override
    public void setPaused(boolean bIsIdle) {
        paused = bIsIdle;
    }

    @Override
    public DataProtos.DataProtocol buildPacket(boolean isSending) {
        return createRequest(GRAPHIC);
    }

    @Override
    public synchronized void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        socket = null;
        out = null;
    }
}
