/*
 * Keeps one ServerEventListenerManager per server group and decides for each call whether it goes
 * to every group or to one. Listener registration, removal, shutdown and cleanup go to all groups.
 * Dispatch and handshake go to the group named by the remote node. Pause and unpause go to all
 * groups when given GroupID.ALL_GROUPS and to one group otherwise.
 */
package com.tc.object;

import com.google.common.collect.Maps;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.msg.ServerEventListenerMessageFactory;
import com.tc.server.ServerEvent;
import com.tc.server.ServerEventType;

import java.util.Map;
import java.util.Set;

public class ServerEventListenerManagerGroupImpl implements ServerEventListenerManager {

  /**
   * Filled only in the constructor and only read afterwards, which is why a plain HashMap is used.
   */
  private final Map<GroupID, ServerEventListenerManager> managers = Maps.newHashMap();

  public ServerEventListenerManagerGroupImpl(GroupID[] groups, ServerEventListenerMessageFactory messageFactory) {
    for (GroupID groupId : groups) {
      managers.put(groupId, new ServerEventListenerManagerImpl(messageFactory, groupId));
    }
  }

  @Override
  public void registerListener(ServerEventDestination destination, Set<ServerEventType> listenTo) {
    // A listener is registered with every group so it receives events whichever group sends them.
    for (ServerEventListenerManager manager : managers.values()) {
      manager.registerListener(destination, listenTo);
    }
  }

  @Override
  public void unregisterListener(ServerEventDestination destination) {
    for (ServerEventListenerManager manager : managers.values()) {
      manager.unregisterListener(destination);
    }
  }

  @Override
  public void dispatch(ServerEvent event, NodeID remoteNode) {
    // The remote node must be a GroupID; any other NodeID type throws ClassCastException.
    GroupID groupId = (GroupID) remoteNode;
    getManagerForGroup(groupId).dispatch(event, remoteNode);
  }

  @Override
  public void initializeHandshake(NodeID thisNode, NodeID remoteNode, ClientHandshakeMessage handshakeMessage) {
    GroupID groupId = (GroupID) remoteNode;
    getManagerForGroup(groupId).initializeHandshake(thisNode, remoteNode, handshakeMessage);
  }

  @Override
  public void pause(NodeID remoteNode, int disconnected) {
    // ALL_GROUPS is passed on unchanged to each manager rather than replaced by that manager's own
    // group ID.
    if (remoteNode.equals(GroupID.ALL_GROUPS)) {
      for (ServerEventListenerManager manager : managers.values()) {
        manager.pause(remoteNode, disconnected);
      }
    } else {
      GroupID groupId = (GroupID) remoteNode;
      getManagerForGroup(groupId).pause(remoteNode, disconnected);
    }
  }

  @Override
  public void unpause(NodeID remoteNode, int disconnected) {
    if (remoteNode.equals(GroupID.ALL_GROUPS)) {
      for (ServerEventListenerManager manager : managers.values()) {
        manager.unpause(remoteNode, disconnected);
      }
    } else {
      GroupID groupId = (GroupID) remoteNode;
      getManagerForGroup(groupId).unpause(remoteNode, disconnected);
    }
  }

  @Override
  public void shutdown(boolean fromShutdownHook) {
    for (ServerEventListenerManager manager : managers.values()) {
      manager.shutdown(fromShutdownHook);
    }
  }

  @Override
  public void cleanup() {
    for (ServerEventListenerManager manager : managers.values()) {
      manager.cleanup();
    }
  }

  /**
   * An unknown group throws instead of returning null, so a bad group fails at this point rather
   * than later.
   */
  private ServerEventListenerManager getManagerForGroup(GroupID groupId) {
    ServerEventListenerManager manager = managers.get(groupId);
    if (manager == null) {
      throw new IllegalStateException("Could not find ServerEventListenerManager for group " + groupId);
    } else {
      return manager;
    }
  }

}
