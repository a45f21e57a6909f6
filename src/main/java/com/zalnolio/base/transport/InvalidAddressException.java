package com.zalnolio.base.transport;

/**
 * Invaild IP address.
 * Raised by ProtoBufTransferLayer.
 */
public class InvalidAddressException extends Exception {

    /**
     * Add constructor for Exception.
     * @param detailMessage message about Exception
     */
    public InvalidAddressException(String detailMessage) {
        // Thrown when the address matches neither the IPv4 pattern nor the domain-name pattern.
        super(detailMessage);
    }
}
