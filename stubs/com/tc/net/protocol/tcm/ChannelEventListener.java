// Stand-in for the client core's ChannelEventListener.
package com.tc.net.protocol.tcm;

import com.tc.net.NodeID;

public interface ChannelEventListener {
  void channelOpened(NodeID remoteNode);

  void channelClosed(NodeID remoteNode);
}
