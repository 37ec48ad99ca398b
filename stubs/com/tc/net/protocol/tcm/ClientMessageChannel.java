// Stand-in for the client core's ClientMessageChannel.
package com.tc.net.protocol.tcm;

import com.tc.net.ClientID;

public interface ClientMessageChannel {
  void open();

  boolean isConnected();

  ClientID getClientID();

  TCMessage createMessage(TCMessageType type);

  void addListener(ChannelEventListener listener);
}
