// Stand-in for the client core's NodesWithKeysMessageFactory.
package com.tc.object.msg;

import com.tc.net.NodeID;

public interface NodesWithKeysMessageFactory {
  NodesWithKeysMessage newNodesWithKeysMessage(NodeID remoteNode);
}
