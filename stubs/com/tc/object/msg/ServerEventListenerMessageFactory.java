// Stand-in for the client core's ServerEventListenerMessageFactory.
package com.tc.object.msg;

import com.tc.net.NodeID;

public interface ServerEventListenerMessageFactory {
  RegisterServerEventListenerMessage newRegisterServerEventListenerMessage(NodeID remoteNode);

  UnregisterServerEventListenerMessage newUnregisterServerEventListenerMessage(NodeID remoteNode);
}
