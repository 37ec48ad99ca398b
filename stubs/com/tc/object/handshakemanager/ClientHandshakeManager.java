// Stand-in for the client core's ClientHandshakeManager.
package com.tc.object.handshakemanager;

import com.tc.net.NodeID;

public interface ClientHandshakeManager {
  void acknowledgeHandshake(NodeID remoteNode);
}
