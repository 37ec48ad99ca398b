// Stand-in for the client core's ReconnectionRejectedHandler.
package com.tc.net.protocol.transport;

public interface ReconnectionRejectedHandler {
}
