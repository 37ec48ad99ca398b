// Stand-in for the client core's ClientHandshakeMessageFactory.
package com.tc.object.msg;

import com.tc.net.NodeID;

public interface ClientHandshakeMessageFactory {
  ClientHandshakeMessage newClientHandshakeMessage(NodeID remoteNode, String clientVersion,
      boolean isEnterpriseClient);
}
