// Stand-in for the client core's message.
package com.tc.net.protocol.tcm;

import com.tc.net.NodeID;

public abstract class TCMessage {
  private TCMessageType type;
  private ClientMessageChannelImpl channel;
  private NodeID sourceNodeID;

  void initialize(TCMessageType messageType, ClientMessageChannelImpl messageChannel, NodeID source) {
    this.type = messageType;
    this.channel = messageChannel;
    this.sourceNodeID = source;
  }

  public TCMessageType getMessageType() {
    return type;
  }

  public NodeID getSourceNodeID() {
    return sourceNodeID;
  }

  public void send() {
    channel.send(this);
  }
}
