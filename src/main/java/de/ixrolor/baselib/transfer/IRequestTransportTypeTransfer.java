package de.ixrolor.baselib.transfer;

import de.ixrolor.baselib.transfer.modules.connection.common.TransportType;

/**
 * Each transport-options class returns a fixed TransportType, which identifies its kind without
 * type checks.
 */
public interface IRequestTransportTypeTransfer
{
    /**
     * Provides the type of this transport type
     * @return the type
     */
    public TransportType getType();
}
