package com.zalnolio.base.transport;

/**
 * Invaild IP port.
 * raised by ProtoBufTransferLayer.
 */
public class InvalidPortException extends Exception {

    /**
     * Add constructor for Exception.
     * @param detailMessage message about Exception.
     */
    public InvalidPortException(String detailMessage) {
        // Thrown when the port lies outside 0 to 65535.
        super(detailMessage);
    }
}
