/*
 * Routes server-map operations to a per-group manager chosen from the group number carried inside
 * each map's ObjectID. The constructor creates one RemoteServerMapManagerImpl per configured group
 * and hands them to a GroupAwareManagerWrapper. Single-map calls and responses are forwarded to
 * that map's group manager. Multi-map calls (getMappingForAllKeys, getAllSize) first split their
 * IDs by group and then talk to each group's manager. Lifecycle calls such as handshake, pause,
 * unpause, shutdown and cleanup go through the wrapper itself.
 */
package com.tc.object;

import com.tc.abortable.AbortableOperationManager;
import com.tc.abortable.AbortedOperationException;
import com.tc.invalidation.Invalidations;
import com.tc.logging.TCLogger;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.OrderedGroupIDs;
import com.tc.object.RemoteServerMapManagerImpl.AbstractServerMapRequestContext;
import com.tc.object.locks.LockID;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.msg.ServerMapMessageFactory;
import com.tc.object.servermap.localcache.L1ServerMapLocalCacheManager;
import com.tc.object.session.SessionID;
import com.tc.object.session.SessionManager;
import com.tc.text.PrettyPrinter;
import com.tc.util.concurrent.TaskRunner;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class RemoteServerMapManagerGroupImpl implements RemoteServerMapManager {

  /**
   * Group IDs in the configured order; the constructor walks them by index to build one manager
   * per group.
   */
  private final OrderedGroupIDs                               groupIDs;
  /**
   * Holds the per-group managers; every lookup by GroupID and every lifecycle fan-out goes through
   * it.
   */
  private final GroupAwareManagerWrapper<RemoteServerMapManager> wrapper;

  public RemoteServerMapManagerGroupImpl(OrderedGroupIDs groupIDs, TCLogger logger,
                                         RemoteObjectManager remoteObjectManager,
                                         ServerMapMessageFactory serverMapMessageFactory,
                                         SessionManager sessionManager,
                                         L1ServerMapLocalCacheManager localCacheManager,
                                         AbortableOperationManager abortableOperationManager, TaskRunner taskRunner) {
    this.groupIDs = groupIDs;
    // TreeMap keeps the managers ordered by GroupID, which requires GroupID to be comparable.
    SortedMap<GroupID, RemoteServerMapManager> serverMapManagers = new TreeMap<GroupID, RemoteServerMapManager>();
    for (int i = 0; i < this.groupIDs.length(); i++) {
      // Every entry is a RemoteServerMapManagerImpl, which is what lets getMappingForAllKeys cast
      // the looked-up manager to that type.
      serverMapManagers.put(this.groupIDs.getGroup(i), new RemoteServerMapManagerImpl(this.groupIDs.getGroup(i), logger,
                                                                                      remoteObjectManager,
                                                                                      serverMapMessageFactory,
                                                                                      sessionManager, localCacheManager,
                                                                                      abortableOperationManager, taskRunner));
    }
    wrapper = new GroupAwareManagerWrapper<RemoteServerMapManager>(RemoteServerMapManager.class, serverMapManagers);
  }

  @Override
  public void cleanup() {
    wrapper.cleanup();
  }

  private RemoteServerMapManager getRemoteServerMapManager(GroupID groupId) {
    return wrapper.getManager(groupId);
  }

  /**
   * The owning group is read from the ObjectID itself, so no lookup table is needed to find which
   * manager owns a map.
   */
  private GroupID getGroupID(ObjectID id) {
    return new GroupID(id.getGroupID());
  }

  @Override
  public void addResponseForKeyValueMapping(SessionID localSessionID, ObjectID mapID,
                                            Collection<ServerMapGetValueResponse> responses, NodeID nodeID) {
    GroupID gid = getGroupID(mapID);
    getRemoteServerMapManager(gid).addResponseForKeyValueMapping(localSessionID, mapID, responses, nodeID);

  }

  @Override
  public void addResponseForGetAllSize(SessionID localSessionID, GroupID groupID, ServerMapRequestID requestID,
                                       Long size, NodeID sourceNodeID) {
    getRemoteServerMapManager(groupID).addResponseForGetAllSize(localSessionID, groupID, requestID, size, sourceNodeID);
  }

  @Override
  public void addResponseForGetAllKeys(SessionID localSessionID, ObjectID mapID, ServerMapRequestID requestID,
                                       Set keys, NodeID sourceNodeID) {
    GroupID gid = getGroupID(mapID);
    getRemoteServerMapManager(gid).addResponseForGetAllKeys(localSessionID, mapID, requestID, keys, sourceNodeID);
  }

  @Override
  public void objectNotFoundFor(SessionID sessionID, ObjectID mapID, ServerMapRequestID requestID, NodeID nodeID) {
    GroupID gid = getGroupID(mapID);
    getRemoteServerMapManager(gid).objectNotFoundFor(sessionID, mapID, requestID, nodeID);
  }

  @Override
  public Object getMappingForKey(ObjectID mapID, Object portableKey) throws AbortedOperationException {
    GroupID gid = getGroupID(mapID);
    return getRemoteServerMapManager(gid).getMappingForKey(mapID, portableKey);
  }

  /**
   * Sends every group's request before waiting on any of them, so the groups' servers work at the
   * same time. Waiting inside the send loop would make the total time the sum of all groups'
   * delays rather than roughly the slowest one. Results from all groups are written into rv.
   */
  public void getMappingForAllKeys(Map<ObjectID, Set<Object>> mapIdToKeysMap, Map<Object, Object> rv)
      throws AbortedOperationException {

    // Split the map according to groups
    Map<GroupID, Map<ObjectID, Set<Object>>> requestPerGroup = new HashMap<GroupID, Map<ObjectID, Set<Object>>>();
    for (Entry<ObjectID, Set<Object>> entry : mapIdToKeysMap.entrySet()) {
      ObjectID mapID = entry.getKey();
      GroupID gid = getGroupID(mapID);
      Map<ObjectID, Set<Object>> requestMapPerGroup = requestPerGroup.get(gid);
      if (requestMapPerGroup == null) {
        requestMapPerGroup = new HashMap<ObjectID, Set<Object>>();
        requestPerGroup.put(gid, requestMapPerGroup);
      }
      requestMapPerGroup.put(mapID, entry.getValue());
    }

    // Load all on respective servers
    Map<RemoteServerMapManagerImpl, Set<AbstractServerMapRequestContext>> aggrContextsToWaitFor = new IdentityHashMap<RemoteServerMapManagerImpl, Set<AbstractServerMapRequestContext>>();
    // Each group maps to its own manager instance, so the identity map ends up with one entry per
    // group that has keys to fetch.
    for (Entry<GroupID, Map<ObjectID, Set<Object>>> entry : requestPerGroup.entrySet()) {
      GroupID gid = entry.getKey();
      Map<ObjectID, Set<Object>> mapIdToKeyMap = entry.getValue();
      // The cast holds because the constructor only ever stores RemoteServerMapManagerImpl
      // instances in the wrapper.
      RemoteServerMapManagerImpl rsmm = (RemoteServerMapManagerImpl) getRemoteServerMapManager(gid);
      // Sends the requests without blocking and returns the contexts whose replies still have to
      // be collected.
      final Set<AbstractServerMapRequestContext> contextsToWaitFor = rsmm.sendRequestForAllKeys(mapIdToKeyMap);
      aggrContextsToWaitFor.put(rsmm, contextsToWaitFor);
    }

    // Now wait for the results
    for (Entry<RemoteServerMapManagerImpl, Set<AbstractServerMapRequestContext>> entry : aggrContextsToWaitFor
        .entrySet()) {
      RemoteServerMapManagerImpl remoteServerMapManager = entry.getKey();
      final Set<AbstractServerMapRequestContext> contextsToWaitFor = entry.getValue();
      // Blocks until this group's replies arrive and merges them into rv;
      // AbortedOperationException stops the loop, leaving later groups uncollected.
      remoteServerMapManager.waitForResults(contextsToWaitFor, rv);
    }
  }

  @Override
  public Set getAllKeys(ObjectID mapID) throws AbortedOperationException {
    GroupID gid = getGroupID(mapID);
    return getRemoteServerMapManager(gid).getAllKeys(mapID);
  }

  /**
   * Adds up the per-group sizes, making one remote call per group rather than one per map.
   * Example: maps in groups 0, 0 and 1 give two calls, the first with two IDs. An empty array
   * makes no calls and returns 0.
   */
  @Override
  public long getAllSize(ObjectID[] mapIDs) throws AbortedOperationException {
    long size = 0;
    Map<GroupID, Set<ObjectID>> map = mapByGroupID(mapIDs);
    for (Entry<GroupID, Set<ObjectID>> e : map.entrySet()) {
      Set<ObjectID> set = e.getValue();
      size += getRemoteServerMapManager(e.getKey()).getAllSize(set.toArray(new ObjectID[set.size()]));
    }
    return size;
  }

  /**
   * Buckets the IDs by group; the HashSet drops a repeated ObjectID, so a map listed twice is
   * counted only once.
   */
  private Map<GroupID, Set<ObjectID>> mapByGroupID(ObjectID[] mapIDs) {
    Map<GroupID, Set<ObjectID>> map = new HashMap<GroupID, Set<ObjectID>>();
    for (ObjectID mapID : mapIDs) {
      GroupID gid = getGroupID(mapID);
      Set<ObjectID> set = map.get(gid);
      if (set == null) {
        set = new HashSet<ObjectID>();
        map.put(gid, set);
      }
      set.add(mapID);
    }
    return map;
  }

  @Override
  public void initializeHandshake(NodeID thisNode, NodeID remoteNode, ClientHandshakeMessage handshakeMessage) {
    wrapper.initializeHandshake(thisNode, remoteNode, handshakeMessage);
  }

  @Override
  public void pause(NodeID remoteNode, int disconnected) {
    wrapper.pause(remoteNode, disconnected);
  }

  @Override
  public void unpause(NodeID remoteNode, int disconnected) {
    wrapper.unpause(remoteNode, disconnected);
  }

  @Override
  public void shutdown(boolean fromShutdownHook) {
    wrapper.shutdown(fromShutdownHook);
  }

  @Override
  public void processInvalidations(Invalidations invalidations) {
    // Invalidations go only to the first manager in the wrapper's array rather than to every
    // group.
    wrapper.getManagers()[0].processInvalidations(invalidations);
  }

  @Override
  public void preTransactionFlush(LockID lockID) {
    // Like processInvalidations, the flush is handed to the first manager only.
    wrapper.getManagers()[0].preTransactionFlush(lockID);
  }

  /**
   * Prints this class name, then each group's manager on its own indented line.
   */
  public PrettyPrinter prettyPrint(PrettyPrinter out) {
    out.print(getClass().getName()).flush();
    for (RemoteServerMapManager manager : wrapper.getAllManagers()) {
      out.duplicateAndIndent().print("RemoteServerMapManager ").visit(manager).flush();
    }
    return out;
  }
}
