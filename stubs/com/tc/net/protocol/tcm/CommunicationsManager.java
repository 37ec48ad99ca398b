// Stand-in for the client core's CommunicationsManager.
package com.tc.net.protocol.tcm;

import com.tc.net.core.ConnectionAddressProvider;
import com.tc.object.session.SessionProvider;

public interface CommunicationsManager {
  ClientMessageChannel createClientChannel(SessionProvider sessionProvider, int maxReconnectTries, String hostname,
      int port, int timeout, ConnectionAddressProvider addressProvider);
}
