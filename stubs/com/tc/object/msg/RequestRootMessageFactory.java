// Stand-in for the client core's RequestRootMessageFactory.
package com.tc.object.msg;

import com.tc.net.NodeID;

public interface RequestRootMessageFactory {
  RequestRootMessage newRequestRootMessage(NodeID remoteNode);
}
