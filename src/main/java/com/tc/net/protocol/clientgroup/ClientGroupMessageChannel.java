package com.tc.net.protocol.clientgroup;

import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.OrderedGroupIDs;
import com.tc.net.protocol.tcm.ClientMessageChannel;
import com.tc.net.protocol.tcm.TCMessage;
import com.tc.net.protocol.tcm.TCMessageType;
import com.tc.object.handshakemanager.ClientHandshakeCallback;

/**
 * One channel over several server groups. A message made for a group goes to that group's channel;
 * a message made without one goes to the coordinator.
 */
public interface ClientGroupMessageChannel extends ClientMessageChannel, ClientHandshakeCallback {

  public GroupID getCoordinatorGroupID();

  public OrderedGroupIDs getOrderedGroupIDs();

  public ClientMessageChannel getActiveCoordinator();

  /**
   * Builds the message on the channel of the group remoteNode names; createMessage(type) without a
   * node uses the coordinator's channel.
   */
  public TCMessage createMessage(NodeID remoteNode, TCMessageType type);
}
