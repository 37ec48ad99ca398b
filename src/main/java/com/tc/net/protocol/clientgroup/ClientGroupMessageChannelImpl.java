/*
 * Builds one client channel per connection address provider and routes work across them. A message
 * made for a node goes to the channel whose group key equals that node, and a message made without
 * one goes to the coordinator's channel. Opening and listener registration reach every channel in
 * provider order. The connected set is filled and emptied only by the pause and unpause callbacks,
 * and isConnected is decided by it alone. Handshake content, shutdown and cleanup are left
 * untouched.
 */
package com.tc.net.protocol.clientgroup;

import com.tc.net.ClientID;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.OrderedGroupIDs;
import com.tc.net.core.ConnectionAddressProvider;
import com.tc.net.protocol.tcm.ChannelEventListener;
import com.tc.net.protocol.tcm.ClientMessageChannel;
import com.tc.net.protocol.tcm.CommunicationsManager;
import com.tc.net.protocol.tcm.TCMessage;
import com.tc.net.protocol.tcm.TCMessageType;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.session.SessionProvider;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds one channel per address provider, keyed by the provider's group, in provider order; the
 * first provider's group is the coordinator. As the first handshake callback it keeps which groups
 * are connected.
 */
public class ClientGroupMessageChannelImpl implements ClientGroupMessageChannel {

  /**
   * Insertion order is provider order, and that order fixes both the open order and the array
   * given to OrderedGroupIDs. If two providers share a group id, the later channel replaces the
   * earlier one but keeps the first key's position.
   */
  private final Map<GroupID, ClientMessageChannel> channels = new LinkedHashMap<GroupID, ClientMessageChannel>();
  /**
   * Each single call on the synchronized set, such as add, remove, clear, addAll or size, is
   * atomic, so isConnected can read the size without taking another lock.
   */
  private final Set<GroupID> connected = Collections.synchronizedSet(new HashSet<GroupID>());
  private final GroupID coordinatorGroupID;
  private final OrderedGroupIDs orderedGroupIDs;

  public ClientGroupMessageChannelImpl(CommunicationsManager communicationsManager, SessionProvider sessionProvider,
                                       int maxReconnectTries, int socketConnectTimeout,
                                       ConnectionAddressProvider[] addressProviders) {
    for (ConnectionAddressProvider addressProvider : addressProviders) {
      // Every channel shares the same session provider, reconnect limit and connect timeout; only
      // the address provider differs.
      channels.put(new GroupID(addressProvider.getGroupId()),
                   communicationsManager.createClientChannel(sessionProvider, maxReconnectTries, null, 0,
                                                             socketConnectTimeout, addressProvider));
    }
    // An empty provider array fails here with ArrayIndexOutOfBoundsException, since the loop
    // created no channels.
    this.coordinatorGroupID = new GroupID(addressProviders[0].getGroupId());
    // The array holds the keys in provider order, for example providers for groups 3 then 1 give
    // [3, 1].
    this.orderedGroupIDs = new OrderedGroupIDs(channels.keySet().toArray(new GroupID[channels.size()]));
  }

  public GroupID getCoordinatorGroupID() {
    return coordinatorGroupID;
  }

  public OrderedGroupIDs getOrderedGroupIDs() {
    return orderedGroupIDs;
  }

  public ClientMessageChannel getActiveCoordinator() {
    return channels.get(coordinatorGroupID);
  }

  public TCMessage createMessage(NodeID remoteNode, TCMessageType type) {
    // A node that equals no group key finds no channel, and createMessage then throws
    // NullPointerException.
    return channels.get(remoteNode).createMessage(type);
  }

  public TCMessage createMessage(TCMessageType type) {
    return getActiveCoordinator().createMessage(type);
  }

  /**
   * The client id given by the coordinator.
   */
  public ClientID getClientID() {
    return getActiveCoordinator().getClientID();
  }

  /**
   * Opens the coordinator's channel first, as it comes first in provider order.
   */
  public void open() {
    for (ClientMessageChannel channel : channels.values()) {
      channel.open();
    }
  }

  /**
   * True once every group has completed its handshake.
   */
  public boolean isConnected() {
    // With three groups, unpause(ALL_GROUPS) makes the size 3 and the result true; a later pause
    // of one group drops it to 2 and the result to false.
    return connected.size() == channels.size();
  }

  public void addListener(ChannelEventListener listener) {
    // The same listener object is added to each channel, so it hears the events of every group
    // separately.
    for (ClientMessageChannel channel : channels.values()) {
      channel.addListener(listener);
    }
  }

  public void initializeHandshake(NodeID thisNode, NodeID remoteNode, ClientHandshakeMessage handshakeMessage) {
    // nothing to add to a handshake
  }

  public void pause(NodeID remoteNode, int disconnected) {
    // ALL_GROUPS stands for every group at once, so every mark is dropped; any other node removes
    // only its own entry.
    if (GroupID.ALL_GROUPS.equals(remoteNode)) {
      connected.clear();
    } else {
      connected.remove(remoteNode);
    }
  }

  public void unpause(NodeID remoteNode, int disconnected) {
    if (GroupID.ALL_GROUPS.equals(remoteNode)) {
      connected.addAll(channels.keySet());
    } else {
      // The cast throws ClassCastException for a node that is not a GroupID, and any GroupID is
      // added, even one with no channel.
      connected.add((GroupID) remoteNode);
    }
  }

  public void shutdown(boolean fromShutdownHook) {
    //
  }

  public void cleanup() {
    //
  }
}
