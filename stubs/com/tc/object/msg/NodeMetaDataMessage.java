// Stand-in for the client core's NodeMetaDataMessage.
package com.tc.object.msg;

import com.tc.net.NodeID;
import com.tc.net.protocol.tcm.TCMessage;
import com.tc.object.locks.ThreadID;

public class NodeMetaDataMessage extends TCMessage {
  private ThreadID threadID;
  private NodeID nodeID;

  public void initialize(ThreadID thread, NodeID node) {
    this.threadID = thread;
    this.nodeID = node;
  }

  public ThreadID getThreadID() {
    return threadID;
  }

  public NodeID getNodeID() {
    return nodeID;
  }
}
