package com.zalnolio.framework.signal.connector;

import com.zalnolio.framework.signal.channel.RelayData;
import com.zalnolio.framework.signal.channel.SignalChannel;
import com.zalnolio.framework.signal.channel.SignalData;
import com.zalnolio.framework.utils.LogUtil;

import java.io.IOException;

/**
 * Returns false and logs, instead of throwing, when the channel is missing or not connected or the
 * data is null. IOException from the channel write itself still reaches the caller.
 */
class SignalSender {
    private SignalChannel channel;

    /**
     * @param channel channel
     */
    public SignalSender(SignalChannel channel) {
        this.channel = channel;
    }

    /**
     * @param data data
     *            {@link SignalData}
     * @return return value
     * @throws IOException this ioexception
     */
    public boolean sendRelayData(SignalData data) throws IOException {
        if (channel != null && channel.isConnected() && data != null) {
            channel.sendSignalData(data);
            return true;
        }
        LogUtil.E("channel or relaydata error, " + channel + "/" + data);
        return false;
    }

    /**
     * @param c c
     * @return return value
     * @throws IOException if sending fails
     */
    public boolean sendControl(RelayData c)
            throws IOException {
        if (channel != null && channel.isConnected() && c != null) {
            // Control messages go through the channel's sendRelayData, while relay data uses
            // sendSignalData.
            channel.sendRelayData(c);
            return true;
        }
        LogUtil.E("channel or relaydata error, " + channel + "/" + c);
        return false;
    }
}
