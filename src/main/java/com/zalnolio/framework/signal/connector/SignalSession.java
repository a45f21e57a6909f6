/*
 * Keeps the connection settings and a simple state for one signal link, builds a ConnectConfig
 * from them and opens a ChannelSignalConnector with itself as listener. startConnect opens only
 * from STOP and sets CONNECTING, and closeSelf returns to STOP and closes the connector. The
 * methods here never set CONNECTED, so a subclass must call setState for the send methods to work.
 * Sending, connecting and closing are synchronized on the session, so they do not overlap.
 */
package com.zalnolio.framework.signal.connector;

import com.zalnolio.framework.signal.channel.RelayData;
import com.zalnolio.framework.signal.channel.SignalData;
import com.zalnolio.framework.utils.LogUtil;

import java.io.IOException;

public abstract class SignalSession implements SignalConnector.Listener {

    protected SignalConnector connector;
    /**
     * Stored by setRetryCount; closeSession's retry argument is only logged.
     */
    protected int retryCount = 0;
    private State state = State.STOP;
    private int port;
    private String host;
    private boolean tcp;
    private String localId;
    private String remoteId;
    private int timeout;

    public enum State {
        STOP(0), CONNECTING(1), CONNECTED(2), RECONNECTING(3), DISCONNECT(4);
        private int value;

        State(int value) {
            this.value = value;
        }
    }

    protected SignalSession(String host, int port, boolean tcp, String localId,
            String remoteId) {
        // The 60000 timeout is positive, so ChannelSignalConnector passes it to the channel
        // builder.
        this(host, port, tcp, localId, remoteId, 60000);
    }

    private void Logd(String msg) {
        LogUtil.D("[signal session]" + msg);
    }

    protected SignalSession(String host, int port, boolean tcp, String localId,
            String remoteId, int timeout) {
        this.host = host;
        this.port = port;
        this.tcp = tcp;
        this.localId = localId;
        this.remoteId = remoteId;
        this.timeout = timeout;
    }

    /**
     * @param host host
     * @param udpPort udpPort
     * @param tcpPort tcpPort
     */
    protected void setAddress(String host, int udpPort, int tcpPort) {
        this.host = host;
        // The port is picked by the tcp flag fixed at construction, e.g. tcp true and
        // setAddress(h, 5000, 6000) give port 6000; it takes effect at the next openConnector.
        this.port = tcp ? tcpPort : udpPort;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setState(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public boolean isStopped() {
        return state == State.STOP;
    }

    public boolean isConnecting() {
        return state == State.CONNECTING;
    }

    public boolean isReconnecting() {
        return state == State.RECONNECTING;
    }

    public boolean isConnected() {
        return state == State.CONNECTED;
    }

    public boolean isDisconnected() {
        return state == State.DISCONNECT;
    }

    /**
     * A new config is built on every open, so address changes apply to the next connector only.
     */
    protected SignalConnector.ConnectConfig buildConfig() {
        SignalConnector.ConnectConfig config = new SignalConnector.ConnectConfig();
        config.host = host;
        config.port = port;
        config.tcp = tcp;
        config.timeout = timeout;
        config.localId = localId;
        config.remoteId = remoteId;
        return config;
    }

    public synchronized boolean sendCommand(short handle, String dstId, short dataType,
            byte[] data, boolean cached) throws IOException {
        // Returns false without sending unless the state is CONNECTED and a connector exists; the
        // connector also returns false while its sender is not ready.
        if (isConnected() && connector != null) {
            RelayData c = new RelayData();
            c.type = handle;
            c.dstId = dstId;
            c.dataType = dataType;
            c.data = data;
            c.needCache = cached;
            return connector.sendControl(c);
        }
        return false;
    }

    /**
     * @param handle handle
     * @param data data
     * @return return value
     * @throws IOException this ioexception
     */
    public synchronized boolean sendRelayData(short handle, byte[] data)
            throws IOException {
        if (isConnected() && connector != null) {
            SignalData d = new SignalData();
            d.type = handle;
            d.data = data;
            return connector.sendRelayData(d);
        }
        return false;
    }

    /**
     * @param handle handle
     * @param data data
     * @return is success
     * @throws IOException this ioexception
     */
    public synchronized boolean sendData(short handle, byte[] data)
            throws IOException {
        // Same result as sendRelayData; the nested call takes the same monitor again, which Java's
        // reentrant locks allow.
        return sendRelayData(handle, data);
    }

    public void connect() {
        startConnect();
    }

    /**
     * @param retry retry
     */
    public void closeSession(boolean retry) {
        Logd("signal session close " + retry);
        closeSelf();
    }

    protected synchronized void startConnect() {
        Logd("signal session startConnect " + getState());
        // Calls made while connecting, connected or reconnecting are ignored, so closeSelf must
        // run before a new connect.
        if (isStopped()) {
            setState(State.CONNECTING);
            openConnector();
        }
    }

    protected void openConnector() {
        SignalConnector.ConnectConfig config = buildConfig();
        // Each open makes a fresh connector; closeSelf has already closed and dropped the old one.
        connector = new ChannelSignalConnector(config);
        connector.setListener(this);
        connector.connect();
    }

    protected synchronized void closeSelf() {
        Logd("signal session closeSelf " + getState());
        // STOP is set first so startConnect can follow right away; the old connector tears down on
        // its own thread and clears its listener only then, so late callbacks from it can still
        // reach this session.
        setState(State.STOP);
        if (connector != null) {
            connector.close();
            connector = null;
        }
    }

    /**
     * @param type type
     */
    public void onEvent(short type) {
        
    }
}
