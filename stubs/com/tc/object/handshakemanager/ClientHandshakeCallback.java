// Stand-in for the client core's ClientHandshakeCallback.
package com.tc.object.handshakemanager;

import com.tc.net.NodeID;
import com.tc.object.ClearableCallback;
import com.tc.object.msg.ClientHandshakeMessage;

public interface ClientHandshakeCallback extends ClearableCallback {
  void initializeHandshake(NodeID thisNode, NodeID remoteNode, ClientHandshakeMessage handshakeMessage);

  void pause(NodeID remoteNode, int disconnected);

  void unpause(NodeID remoteNode, int disconnected);

  void shutdown(boolean fromShutdownHook);
}
