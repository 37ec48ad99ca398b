// Stand-in for the client core's ServerEventListenerManager.
package com.tc.object;

import com.tc.net.NodeID;
import com.tc.object.handshakemanager.ClientHandshakeCallback;
import com.tc.server.ServerEvent;
import com.tc.server.ServerEventType;

import java.util.Set;

public interface ServerEventListenerManager extends ClientHandshakeCallback {
  void registerListener(ServerEventDestination destination, Set<ServerEventType> listenTo);

  void unregisterListener(ServerEventDestination destination);

  void dispatch(ServerEvent event, NodeID remoteNode);
}
