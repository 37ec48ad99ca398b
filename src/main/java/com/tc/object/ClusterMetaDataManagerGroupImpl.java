/*
 * Routes cluster metadata queries to one ClusterMetaDataManagerImpl per server group, picking the
 * group from the group number inside each ObjectID. Multi-object queries split their IDs by group,
 * ask each group in turn and merge the replies into one map or set. Before each request, the
 * calling thread is recorded in threadManagerMap with the manager it asked; setResponse later
 * removes that entry and hands the response to that manager. Because every record asserts that no
 * entry is already pending, a thread's previous request must have been answered or cleared before
 * it asks again. Handshake, pause, unpause and shutdown go to the wrapper.
 */
package com.tc.object;

import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.OrderedGroupIDs;
import com.tc.object.bytecode.Manageable;
import com.tc.object.bytecode.TCMap;
import com.tc.object.bytecode.TCServerMap;
import com.tc.object.dna.api.DNAEncoding;
import com.tc.object.locks.ThreadID;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.msg.KeysForOrphanedValuesMessage;
import com.tc.object.msg.KeysForOrphanedValuesMessageFactory;
import com.tc.object.msg.NodeMetaDataMessageFactory;
import com.tc.object.msg.NodesWithKeysMessageFactory;
import com.tc.object.msg.NodesWithObjectsMessageFactory;
import com.tc.util.Assert;
import com.tc.util.runtime.ThreadIDManager;
import com.tcclient.cluster.DsoNodeInternal;
import com.tcclient.cluster.DsoNodeMetaData;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class ClusterMetaDataManagerGroupImpl implements ClusterMetaDataManager {
  private static final TCLogger       LOGGER = TCLogging.getLogger(ClusterMetaDataManagerGroupImpl.class);

  private final DNAEncoding           encoding;
  private final OrderedGroupIDs       groupIDs;
  /**
   * Holds one per-group manager, keyed by GroupID; queries fetch a manager from it by group or at
   * random.
   */
  private final GroupAwareManagerWrapper<ClusterMetaDataManagerImpl> wrapper;
  private final ThreadIDManager       threadIDManager;
  private final KeysForOrphanedValuesMessageFactory kfovFactory;
  /**
   * Pending-response routes: the requesting thread mapped to the manager it is waiting on;
   * concurrent because request threads and response delivery use it at the same time.
   */
  private final Map<ThreadID, ClusterMetaDataManagerImpl> threadManagerMap;

  public ClusterMetaDataManagerGroupImpl(OrderedGroupIDs groupIDs, DNAEncoding encoding,
                                         ThreadIDManager threadIDManager, NodesWithObjectsMessageFactory nwoFactory,
                                          KeysForOrphanedValuesMessageFactory kfovFactory,
                                          NodeMetaDataMessageFactory nmdmFactory,
                                          NodesWithKeysMessageFactory nwkmFactory) {
    this.encoding = encoding;
    this.groupIDs = groupIDs;
    this.threadIDManager = threadIDManager;
    this.kfovFactory = kfovFactory;
    
    // Sorted by GroupID, so managers are handed to the wrapper in group order.
    SortedMap<GroupID, ClusterMetaDataManagerImpl> managers = new TreeMap<GroupID, ClusterMetaDataManagerImpl>();
    // One manager per group, all sharing the same encoding, thread ID manager and message
    // factories.
    for (int i = 0; i < this.groupIDs.length(); i++) {
      managers.put(this.groupIDs.getGroup(i),
                   new ClusterMetaDataManagerImpl(this.groupIDs.getGroup(i), encoding, threadIDManager, nwoFactory,
                          kfovFactory, nmdmFactory, nwkmFactory));
    }
    
    this.wrapper = new GroupAwareManagerWrapper<ClusterMetaDataManagerImpl>(ClusterMetaDataManagerImpl.class, managers);
    this.threadManagerMap = new ConcurrentHashMap<ThreadID, ClusterMetaDataManagerImpl>();
  }

  public void cleanup() {
    // Pending routes are dropped first, so a late response after cleanup only logs a warning.
    this.threadManagerMap.clear();
    this.wrapper.cleanup();
  }
  
  private ClusterMetaDataManagerImpl getClusterMetaDataManager(GroupID groupId) {
    return wrapper.getManager(groupId);
  }
  
  private GroupID getGroupID(ObjectID id) {
    // The ObjectID carries its group number; the object's group is derived from it alone.
    return new GroupID(id.getGroupID());
  }

  public DNAEncoding getEncoding() {
    return encoding;
  }

  public Set<NodeID> getNodesWithObject(ObjectID id) {
    GroupID gid = getGroupID(id);
    ThreadID thisThread = this.threadIDManager.getThreadID();
    ClusterMetaDataManagerImpl manager = getClusterMetaDataManager(gid);
    // Recording the route before the request is sent lets setResponse find the manager; the
    // assertion fails if this thread already has a pending entry.
    Assert.assertNull(this.threadManagerMap.put(thisThread, manager));
    return manager.getNodesWithObject(id);
  }
  
  public Map<ObjectID, Set<NodeID>> getNodesWithObjects(Collection<ObjectID> ids) {
    // Group number to IDs; a HashSet per group drops duplicate IDs, so IDs in groups 0, 0 and 1
    // yield two requests.
    Map<Integer, Collection<ObjectID>> groupIDMapping = new HashMap<Integer, Collection<ObjectID>>();

    for (ObjectID objectID : ids) {
      int groupID = objectID.getGroupID();
      Collection<ObjectID> objectIDs = groupIDMapping.get(groupID);
      if (null == objectIDs) {
        objectIDs = new HashSet<ObjectID>();
        groupIDMapping.put(groupID, objectIDs);
      }

      objectIDs.add(objectID);
    }
    
    Map<ObjectID, Set<NodeID>> result = new HashMap<ObjectID, Set<NodeID>>();
    // Groups are asked one after another, not in parallel, and each reply is merged into the
    // result.
    for (Map.Entry<Integer, Collection<ObjectID>> entry : groupIDMapping.entrySet()) {
      GroupID gid = new GroupID(entry.getKey());
      ThreadID thisThread = this.threadIDManager.getThreadID();
      ClusterMetaDataManagerImpl manager = getClusterMetaDataManager(gid);
      // The put must return null, so the previous group's route must already have been removed by
      // setResponse before the next group is asked.
      Assert.assertNull(this.threadManagerMap.put(thisThread, manager));
      result.putAll(manager.getNodesWithObjects(entry.getValue()));
    }
    
    return result;
  }
  
  public DsoNodeMetaData retrieveMetaDataForDsoNode(DsoNodeInternal node) {
    ThreadID thisThread = this.threadIDManager.getThreadID();
    // Node metadata is not tied to an object's group, so any group's manager is used, chosen at
    // random.
    ClusterMetaDataManagerImpl manager = wrapper.getRandomManager();
    Assert.assertNull(this.threadManagerMap.put(thisThread, manager));
    try {
      return manager.retrieveMetaDataForDsoNode(node);
    } finally {
      synchronized (thisThread) {
        this.threadManagerMap.remove(thisThread);
      }
    }
  }
  
  public Set<?> getKeysForOrphanedValues(TCMap tcMap) {
    // One snapshot is used for both passes, so keys are matched against the same entries whose
    // values were sent.
    Collection<Map.Entry> allEntries = tcMap.__tc_getAllEntriesSnapshot();

    Map<Integer, Collection<ObjectID>> groupIDMapping = new HashMap<Integer, Collection<ObjectID>>();
    for (Iterator i = allEntries.iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      Object value = e.getValue();
      // Only values held as ObjectIDs are checked; other values are skipped and their keys are
      // never returned.
      if (value instanceof ObjectID) {
        ObjectID valueObjectID = (ObjectID)value;
        int groupID = valueObjectID.getGroupID();
        Collection<ObjectID> objectIDs = groupIDMapping.get(groupID);
        if (null == objectIDs) {
          objectIDs = new HashSet<ObjectID>();
          groupIDMapping.put(groupID, objectIDs);
        }
        
        objectIDs.add(valueObjectID);
      }
    }
    
    Set<ObjectID> allOrphanedValuesObjectIDs = new HashSet<ObjectID>();
    for (Map.Entry<Integer, Collection<ObjectID>> entry : groupIDMapping.entrySet()) {
      GroupID gid = new GroupID(entry.getKey());
      ThreadID thisThread = this.threadIDManager.getThreadID();
      ClusterMetaDataManagerImpl manager = getClusterMetaDataManager(gid);
      Assert.assertNull(this.threadManagerMap.put(thisThread, manager));
      // One message per group, carrying only that group's value IDs.
      KeysForOrphanedValuesMessage message = this.kfovFactory.newKeysForOrphanedValuesMessage(gid);
      message.setMapValueObjectIDs(entry.getValue());
      Set<ObjectID> orphanedValuesObjectIDs = manager.sendKeysForOrphanedValuesMessageAndWait(message); 
      // A null reply is treated as no orphaned values in that group.
      if (orphanedValuesObjectIDs != null) {
        allOrphanedValuesObjectIDs.addAll(orphanedValuesObjectIDs);
      }
    }

    Set result = new HashSet();
    // Second pass maps orphaned IDs back to keys; if several keys hold the same orphaned ID, each
    // is returned.
    for (Iterator i = allEntries.iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      Object value = e.getValue();
      if (value instanceof ObjectID && allOrphanedValuesObjectIDs.contains(value)) {
        result.add(e.getKey());
      }
    }
    
    return result;
  }
  
  public void setResponse(ThreadID threadID, Object response) {
    // Locking on the ThreadID pairs with the removal in retrieveMetaDataForDsoNode, and remove
    // makes each route deliver at most one response.
    synchronized (threadID) {
      ClusterMetaDataManagerImpl manager = this.threadManagerMap.remove(threadID);
      // No route means nothing is waiting for this thread, so the response is logged and dropped.
      if (null == manager) {
        LOGGER.warn("Received meta data response [" + response + "] for thread [" + threadID
                    + "], however the thread has already given up waiting for it. This could indicate a"
                    + " network problem or an overloaded Terracotta server machine.");
      } else {
        manager.setResponse(threadID, response);
      }
    }
  }
  
  /**
   * Values may be raw ObjectIDs or managed objects, whose ObjectID is taken from their managed
   * peer; both are grouped by group.
   */
  public <K> Map<K, Set<NodeID>> getNodesWithKeys(TCMap tcMap, Collection<? extends K> keys) {
    Map<GroupID, Set<ObjectID>> groupIDObjectIDMap = new HashMap<GroupID, Set<ObjectID>>();
    Map<ObjectID, K> objectIDKeyMap = new HashMap<ObjectID, K>();

    // Divide the objects by Group ID.
    Collection<Map.Entry> c = tcMap.__tc_getAllEntriesSnapshot();
    for (Iterator<Map.Entry> i = c.iterator(); i.hasNext();) {
      Map.Entry entry = i.next();
      ObjectID id = null;
      if (entry.getValue() instanceof ObjectID) {
        id = (ObjectID)entry.getValue();
      } else if (entry.getValue() instanceof Manageable) {
        id = ((Manageable)entry.getValue()).__tc_managed().getObjectID();
      }

      // Entries whose value has no ObjectID, or whose key was not requested, take no part in the
      // query.
      if (id != null && keys.contains(entry.getKey())) {
        objectIDKeyMap.put(id, (K) entry.getKey());
        GroupID groupID = getGroupID(id);
        Set<ObjectID> objectIDs = groupIDObjectIDMap.get(groupID);
        if (objectIDs == null) {
          objectIDs = new HashSet<ObjectID>();
          groupIDObjectIDMap.put(groupID, objectIDs);
        }

        objectIDs.add(id);
      }
    }

    Map<K, Set<NodeID>> result = new HashMap<K, Set<NodeID>>();

    // Now that we know what objects we need to care about we can ask each server about it's relevant objects
    ThreadID thisThread = this.threadIDManager.getThreadID();
    for (Map.Entry<GroupID, Set<ObjectID>> entry : groupIDObjectIDMap.entrySet()) {
      ClusterMetaDataManagerImpl manager = getClusterMetaDataManager(entry.getKey());
      Assert.assertNull(this.threadManagerMap.put(thisThread, manager));
      Map<ObjectID, Set<NodeID>> nodesWithObjects = manager.getNodesWithObjects(entry.getValue());

      // add the data we got back to our total result.
      for (Map.Entry<ObjectID, Set<NodeID>> idSetEntry : nodesWithObjects.entrySet()) {
        // The reply is keyed by ObjectID, so objectIDKeyMap turns it back into the map key before
        // node sets are merged.
        K key = objectIDKeyMap.get(idSetEntry.getKey());
        Set<NodeID> nodeIDs = result.get(key);
        if (nodeIDs == null) {
          nodeIDs = new HashSet<NodeID>();
          result.put(key, nodeIDs);
        }
        nodeIDs.addAll(idSetEntry.getValue());
      }
    }

    // Don't return null for anything that we don't have any nodes for.
    for (K key : keys) {
      // Requested keys with no reply, or no ObjectID value, get an empty set, so every requested
      // key appears in the result.
      if (result.get(key) == null) {
        result.put(key, Collections.<NodeID>emptySet());
      }
    }

    return result;
  }
  
  public <K> Map<K, Set<NodeID>> getNodesWithKeys(TCServerMap tcMap, Collection<? extends K> keys) {
    // A server map is asked as a whole: the group owning the map's own ObjectID serves all keys.
    ObjectID mapObjectID = tcMap.__tc_managed().getObjectID();
    GroupID groupID = getGroupID(mapObjectID);
    // The route is recorded for the same manager that receives the request on the next line.
    Assert.assertNull(this.threadManagerMap.put(this.threadIDManager.getThreadID(), getClusterMetaDataManager(groupID)));
    return getClusterMetaDataManager(groupID).getNodesWithKeys(tcMap, keys);
  }
  
  public void initializeHandshake(NodeID thisNode, NodeID remoteNode, ClientHandshakeMessage handshakeMessage) {
    // Handshake, pause, unpause and shutdown go to the wrapper rather than to a single group's
    // manager.
    wrapper.initializeHandshake(thisNode, remoteNode, handshakeMessage);  
  }

  public void pause(NodeID remoteNode, int disconnected) {
    wrapper.pause(remoteNode, disconnected);
  }

  public void unpause(NodeID remoteNode, int disconnected) {
    wrapper.unpause(remoteNode, disconnected);
  }

  public void shutdown(boolean fromShutdownHook) {
    wrapper.shutdown(fromShutdownHook);
  }

}
