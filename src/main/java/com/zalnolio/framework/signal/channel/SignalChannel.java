package com.zalnolio.framework.signal.channel;

import java.io.IOException;

/**
 * Declares the channel contract: connect first, then send signal or relay frames and receive
 * signal frames until close.
 */
public interface SignalChannel {

    void connect() throws IOException;

    void sendSignalData(SignalData signalData) throws IOException;

    void sendRelayData(RelayData relayData) throws IOException;

    SignalData receiveData() throws IOException;

    boolean isClosed();

    boolean isConnected();

    void close() throws IOException;

}
