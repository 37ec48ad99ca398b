// Stand-in for the client core's ServerMapMessageFactory.
package com.tc.object.msg;

import com.tc.net.NodeID;
import com.tc.object.ServerMapRequestType;

public interface ServerMapMessageFactory {
  ServerMapRequestMessage newServerMapRequestMessage(NodeID remoteNode, ServerMapRequestType type);
}
