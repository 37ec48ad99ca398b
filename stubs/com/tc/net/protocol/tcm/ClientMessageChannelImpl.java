// Stand-in for the client core's channel to one server group, in-process.
package com.tc.net.protocol.tcm;

import com.tc.net.ClientID;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.core.ConnectionAddressProvider;
import com.tc.net.core.ConnectionInfo;
import com.tc.server.ServerGroup;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClientMessageChannelImpl implements ClientMessageChannel {
  private final ConnectionAddressProvider addressProvider;
  private final TCMessageRouter router;
  private final Map<TCMessageType, Class> messageTypeClassMapping;
  private final List<ChannelEventListener> listeners = new CopyOnWriteArrayList<ChannelEventListener>();
  private volatile ServerGroup server;
  private volatile ClientID clientID;

  ClientMessageChannelImpl(ConnectionAddressProvider addressProvider, TCMessageRouter router, Map<TCMessageType,
      Class> messageTypeClassMapping) {
    this.addressProvider = addressProvider;
    this.router = router;
    this.messageTypeClassMapping = messageTypeClassMapping;
  }

  public void open() {
    ConnectionInfo info = addressProvider.getConnectionInfos()[0];
    ServerGroup group = ServerGroup.lookup(info.getHostname(), info.getPort());
    if (group == null) { throw new IllegalStateException("No server group at " + info.getHostname() + ":"
        + info.getPort()); }
    clientID = group.connect(this);
    server = group;
    for (ChannelEventListener listener : listeners) {
      listener.channelOpened(getRemoteNodeID());
    }
  }

  /**
   * Called when the server group goes away.
   */
  public void closed() {
    server = null;
    for (ChannelEventListener listener : listeners) {
      listener.channelClosed(getRemoteNodeID());
    }
  }

  public boolean isConnected() {
    return server != null;
  }

  public ClientID getClientID() {
    return clientID;
  }

  public GroupID getRemoteNodeID() {
    return new GroupID(addressProvider.getGroupId());
  }

  public void addListener(ChannelEventListener listener) {
    listeners.add(listener);
  }

  public TCMessage createMessage(TCMessageType type) {
    TCMessage message;
    try {
      message = (TCMessage) messageTypeClassMapping.get(type).getConstructor().newInstance();
    } catch (Exception e) {
      throw new IllegalStateException("No message class mapped for " + type, e);
    }
    message.initialize(type, this, null);
    return message;
  }

  void send(TCMessage message) {
    ServerGroup group = server;
    if (group == null) { throw new IllegalStateException("Channel to " + getRemoteNodeID() + " is not connected"); }
    group.receive(this, message);
  }

  /**
   * Hands an answer from the server group to the router, as arriving from that group.
   */
  public void deliver(TCMessage message, TCMessageType type, NodeID source) {
    message.initialize(type, this, source);
    router.putMessage(message);
  }
}
