// Stand-in for the client core's LockRequestMessageFactory.
package com.tc.object.msg;

import com.tc.net.NodeID;

public interface LockRequestMessageFactory {
  LockRequestMessage newLockRequestMessage(NodeID remoteNode);
}
