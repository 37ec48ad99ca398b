// Stand-in for the client core's NodesWithObjectsMessageFactory.
package com.tc.object.msg;

import com.tc.net.NodeID;

public interface NodesWithObjectsMessageFactory {
  NodesWithObjectsMessage newNodesWithObjectsMessage(NodeID remoteNode);
}
