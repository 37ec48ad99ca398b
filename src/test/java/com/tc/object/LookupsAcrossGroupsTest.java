/*
 * Checks that object lookups, root lookups, server-map reads and cluster metadata queries go to
 * the group that an ObjectID names. Before each test, one client commits a "root" map into group 0
 * and then one into group 1. A second client then reads them through its own managers, so the
 * reads reach the servers. Message counts per server and node sets per object show where each
 * request went.
 */
package com.tc.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tc.example.DemoClient;
import com.tc.exception.TCObjectNotFoundException;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.object.bytecode.TCMap;
import com.tc.object.bytecode.TCServerMap;
import com.tc.object.locks.LockID;
import com.tc.object.locks.ThreadID;
import com.tc.object.msg.RequestManagedObjectMessage;
import com.tc.object.msg.ServerMapRequestMessage;
import com.tc.object.tx.ClientTransactionImpl;
import com.tcclient.cluster.DsoNodeInternal;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Object lookups, server maps and cluster metadata across groups.
 */
public class LookupsAcrossGroupsTest extends TwoGroupCluster {
  private DemoClient client;
  private DemoClient other;
  /**
   * map0 is in group 0 and map1 in group 1, as the request counts in the first test show.
   */
  private TCObject   map0;
  private TCObject   map1;

  @Before
  public void commitAMapInEachGroup() throws Exception {
    client = newClient();
    other = newClient();
    map0 = client.commitMap("root", "a", 1, "b", 2);
    map1 = client.commitMap("root", "c", 3);
  }

  private static Set<Object> set(Object... elements) {
    return new HashSet<Object>(Arrays.asList(elements));
  }

  @Test
  public void lookupsGoToTheObjectsOwnGroup() throws Exception {
    // Reading map1 sends one request to group 1 and none to group 0.
    assertEquals(3, other.remoteObjectManager.retrieve(map1.getObjectID()).getState().get("c"));
    assertTrue(servers[0].getReceived(RequestManagedObjectMessage.class).isEmpty());
    assertEquals(1, servers[1].getReceived(RequestManagedObjectMessage.class).size());
    // Each group keeps its own "root", so the same name resolves to map0 in group 0 and to map1 in
    // group 1.
    assertEquals(map0.getObjectID(), other.remoteObjectManager.retrieveRootID("root", new GroupID(0)));
    assertEquals(map1.getObjectID(), other.remoteObjectManager.retrieveRootID("root", new GroupID(1)));
    try {
      // ObjectID(99, 1) names object 99 in group 1. The message prints it group first, as [1:99],
      // and names the group that was asked.
      other.remoteObjectManager.retrieve(new ObjectID(99, 1));
      fail();
    } catch (TCObjectNotFoundException e) {
      assertEquals("ObjectID=[1:99] not found in GroupID[1]", e.getMessage());
    }
  }

  @Test
  public void aParentContextIsHonouredOnlyWithinItsGroup() throws Exception {
    ClientTransactionImpl txn = new ClientTransactionImpl(new LockID("l"));
    // All three objects are created in one transaction. The test checks that the parent landed in
    // group 0, and the sibling prefetch below needs the three to share that group.
    TCObject parent = client.objectManager.lookupOrCreate("parent", txn);
    TCObject child = client.objectManager.lookupOrCreate("child", txn);
    TCObject sibling = client.objectManager.lookupOrCreate("sibling", txn);
    txn.fieldChanged(parent, "P", "child", child.getObjectID(), -1);
    txn.fieldChanged(parent, "P", "sibling", sibling.getObjectID(), -1);
    client.transactionManager.commit(txn);
    assertEquals(0, parent.getObjectID().getGroupID());
    // With the parent as context, fetching the child also brings the parent's other referenced
    // object, the sibling, into the DNA cache.
    other.remoteObjectManager.retrieveWithParentContext(child.getObjectID(), parent.getObjectID());
    assertTrue(other.remoteObjectManager.isInDNACache(sibling.getObjectID()));
    // Clearing with ALL_GROUPS empties the cache for every group, so the next check starts from
    // nothing.
    other.remoteObjectManager.clear(GroupID.ALL_GROUPS);
    assertFalse(other.remoteObjectManager.isInDNACache(sibling.getObjectID()));
    // map1 is in group 1 and the child is in group 0, so the context is not used. No sibling is
    // cached, and the second request to group 0 carries a null parent context.
    other.remoteObjectManager.retrieveWithParentContext(child.getObjectID(), map1.getObjectID());
    assertFalse(other.remoteObjectManager.isInDNACache(sibling.getObjectID()));
    List<RequestManagedObjectMessage> requests = servers[0].getReceived(RequestManagedObjectMessage.class);
    assertNull(requests.get(1).getParentContext());
  }

  @Test
  public void serverMapRequestsGoToEachMapsGroupAndSizesAddUp() throws Exception {
    // This single-key read goes to map1's group and is group 1's first server-map request.
    assertEquals(3, client.serverMapManager.getMappingForKey(map1.getObjectID(), "c"));
    Map<ObjectID, Set<Object>> keys = new HashMap<ObjectID, Set<Object>>();
    keys.put(map0.getObjectID(), set("a", "b"));
    keys.put(map1.getObjectID(), set("c"));
    Map<Object, Object> values = new HashMap<Object, Object>();
    // Keys are split by map. Group 0 gets one request for "a" and "b", and group 1 gets its second
    // request, for "c". The three values merge into one map.
    client.serverMapManager.getMappingForAllKeys(keys, values);
    assertEquals(3, values.size());
    assertEquals(2, values.get("b"));
    assertEquals(1, servers[0].getReceived(ServerMapRequestMessage.class).size());
    assertEquals(2, servers[1].getReceived(ServerMapRequestMessage.class).size());
    assertEquals(set("a", "b"), client.serverMapManager.getAllKeys(map0.getObjectID()));
    // Sizes add up across groups: map0 has 2 entries and map1 has 1, giving 3.
    assertEquals(3, client.serverMapManager.getAllSize(new ObjectID[] { map0.getObjectID(), map1.getObjectID() }));
    try {
      // Group 0 has no object 99, so the read throws.
      client.serverMapManager.getMappingForKey(new ObjectID(99, 0), "a");
      fail();
    } catch (TCObjectNotFoundException e) {
      // expected
    }
  }

  @Test(timeout = 10000)
  public void clusterMetaDataComesFromEachObjectsGroup() throws Exception {
    ClusterMetaDataManager metaData = client.clusterMetaDataManager;
    NodeID self = client.channel.getClientIDProvider().getClientID();
    final NodeID node = other.channel.getClientIDProvider().getClientID();
    // The other client reads map1 both as an object and through the server map, so the metadata
    // lists both clients for map1. map0 is held only by the committing client.
    other.remoteObjectManager.retrieve(map1.getObjectID());
    other.serverMapManager.getMappingForKey(map1.getObjectID(), "c");
    assertEquals(set(self), metaData.getNodesWithObject(map0.getObjectID()));
    assertEquals(set(self, node), metaData.getNodesWithObjects(Arrays.asList(map0.getObjectID(), map1.getObjectID()))
        .get(map1.getObjectID()));
    final Map<Object, Object> entries = new HashMap<Object, Object>();
    entries.put("x", map0.getObjectID());
    entries.put("y", map1.getObjectID());
    // "ghost" points to object 99 in group 1, which does not exist. No node holds it, and its key
    // is reported as orphaned.
    entries.put("ghost", new ObjectID(99, 1));
    // This map only supplies a snapshot of the local entries above, and the metadata calls read
    // those entries.
    TCMap map = new TCMap() {
      public Collection<Map.Entry> __tc_getAllEntriesSnapshot() {
        return (Collection) entries.entrySet();
      }
    };
    Map<String, Set<NodeID>> nodes = metaData.getNodesWithKeys(map, Arrays.asList("y", "ghost"));
    assertEquals(set(self, node), nodes.get("y"));
    assertEquals(Collections.emptySet(), nodes.get("ghost"));
    assertEquals(set("ghost"), metaData.getKeysForOrphanedValues(map));
    TCServerMap serverMap = new TCServerMap() {
      public TCObject __tc_managed() {
        return map1;
      }
    };
    // For a server map the nodes come from its managed object, map1. Only the other client is
    // reported for key "c".
    assertEquals(set(node), metaData.getNodesWithKeys(serverMap, Arrays.asList("c")).get("c"));
    assertEquals("localhost", metaData.retrieveMetaDataForDsoNode(new DsoNodeInternal() {
      public NodeID getNodeID() {
        return node;
      }
    }).getHostname());
  }

  @Test
  public void anAnswerForAThreadThatGaveUpIsLoggedAndDropped() {
    // No request is waiting for ThreadID 99, so setResponse logs one warning that names the
    // response and the thread and then drops the answer.
    List<String> warnings = logOf(ClusterMetaDataManagerGroupImpl.class);
    client.clusterMetaDataManager.setResponse(new ThreadID(99), "late");
    assertEquals(1, warnings.size());
    assertTrue(warnings.get(0).startsWith("Received meta data response [late] for thread [ThreadID[99]]"));
  }
}
