/*
 * Fans handshake-lifecycle calls out to one manager per server group. The constructor copies the
 * sorted group-to-manager map into a concurrent map for lookups by group, and into an array in
 * sorted key order for broadcasts and random picks. Pause and unpause reach every manager when the
 * node is ALL_GROUPS and only the matching manager otherwise, while cleanup and shutdown always
 * reach every manager.
 */
package com.tc.object;

import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.object.handshakemanager.ClientHandshakeCallback;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.util.Assert;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentHashMap;

public class GroupAwareManagerWrapper<T extends ClientHandshakeCallback> implements ClientHandshakeCallback {

  private final Map<GroupID, T> groupIdManagerMapping;
  private final T[]             managers;
  private final Random          random;

  public GroupAwareManagerWrapper(final Class<T> managerType, final SortedMap<GroupID, T> groupIdManagerMapping) {
    this.groupIdManagerMapping = new ConcurrentHashMap<GroupID, T>(groupIdManagerMapping);
    // A generic T[] cannot be allocated directly, so the array is created reflectively from
    // managerType at the map's size; toArray then fills it in the sorted map's key order.
    T[] managersArray = (T[]) Array.newInstance(managerType, groupIdManagerMapping.size());
    groupIdManagerMapping.values().toArray(managersArray);
    this.managers = managersArray;
    this.random = new Random();
  }

  @Override
  public void cleanup() {
    for (T manager : managers) {
      manager.cleanup();
    }
  }

  /**
   * Returns the same internal array as getManagers, not a copy.
   */
  public T[] getAllManagers() {
    return managers;
  }

  public T getManager(final GroupID gid) {
    return groupIdManagerMapping.get(gid);
  }

  public T[] getManagers() {
    return managers;
  }

  /**
   * Picks uniformly among the managers; with an empty map, nextInt(0) throws
   * IllegalArgumentException.
   */
  public T getRandomManager() {
    return managers[random.nextInt(managers.length)];
  }

  @Override
  public void initializeHandshake(NodeID thisNode, NodeID remoteNode, ClientHandshakeMessage handshakeMessage) {
    // Handshakes are always per group, so ALL_GROUPS is rejected here and the message goes only to
    // the manager keyed by remoteNode.
    Assert.assertFalse(GroupID.ALL_GROUPS.equals(remoteNode));
    T manager = groupIdManagerMapping.get(remoteNode);
    manager.initializeHandshake(thisNode, remoteNode, handshakeMessage);
  }

  @Override
  public void pause(NodeID remoteNode, int disconnected) {
    if (GroupID.ALL_GROUPS.equals(remoteNode)) {
      pauseAll(remoteNode, disconnected);
    } else {
      T manager = groupIdManagerMapping.get(remoteNode);
      manager.pause(remoteNode, disconnected);
    }
  }

  private void pauseAll(NodeID remoteNode, int disconnected) {
    for (T manager : managers) {
      manager.pause(remoteNode, disconnected);
    }
  }

  @Override
  public void unpause(NodeID remoteNode, int disconnected) {
    if (GroupID.ALL_GROUPS.equals(remoteNode)) {
      unpauseAll(remoteNode, disconnected);
    } else {
      T manager = groupIdManagerMapping.get(remoteNode);
      manager.unpause(remoteNode, disconnected);
    }
  }

  private void unpauseAll(NodeID remoteNode, int disconnected) {
    for (T manager : managers) {
      manager.unpause(remoteNode, disconnected);
    }
  }

  @Override
  public void shutdown(boolean fromShutdownHook) {
    for (T manager : managers) {
      manager.shutdown(fromShutdownHook);
    }
  }

}
