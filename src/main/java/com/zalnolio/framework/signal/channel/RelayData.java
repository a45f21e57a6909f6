package com.zalnolio.framework.signal.channel;

/**
 * Holds one relay message: its relay type, payload, destination id, payload data type and a cache
 * flag; toString leaves out the payload bytes.
 */
public class RelayData {
    public short type;
    public byte[] data;
    public String dstId;
    public short dataType;
    public boolean needCache;

    @Override
    public String toString() {
        return "RelayData [relayType=" + this.type + ", dstId=" + this.dstId + ", dataType="
                + this.dataType + ", isNeedCache=" + this.needCache + "]";
    }
}
