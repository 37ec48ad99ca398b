/*
 * Drives DemoClient through numbered jobs, printing each result prefixed with its job number. It
 * reads host, GC timeout and per-group port and name settings from a properties file, then starts
 * three ServerGroups. Two multi-group clients are built over the first two groups and a
 * single-group client over the third. The jobs run in a fixed order because later ones reuse
 * objects, roots and locks committed by earlier ones. At the end every server group is stopped.
 */
package com.tc.example;

import com.tc.exception.TCObjectNotFoundException;
import com.tc.management.beans.MBeanNames;
import com.tc.management.beans.TerracottaOperatorEventsMBean;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.protocol.clientgroup.ClientGroupMessageChannel;
import com.tc.object.ClusterMetaDataManager;
import com.tc.object.EnterpriseAADSOClientBuilder;
import com.tc.object.EnterpriseNonAADSOClientBuilder;
import com.tc.object.ObjectID;
import com.tc.object.RemoteObjectManager;
import com.tc.object.RemoteServerMapManager;
import com.tc.object.ServerEventDestination;
import com.tc.object.TCObject;
import com.tc.object.bytecode.AAFairDistributionPolicyMarker;
import com.tc.object.bytecode.TCMap;
import com.tc.object.bytecode.TCServerMap;
import com.tc.object.bytecode.hook.impl.PreparedComponentsFromL2Connection;
import com.tc.object.dmi.DmiDescriptor;
import com.tc.object.locks.LockID;
import com.tc.object.locks.Notify;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.msg.LockRequestMessage;
import com.tc.object.msg.TunneledDomainsChangedMessage;
import com.tc.object.tx.ClientTransactionImpl;
import com.tc.server.ServerEvent;
import com.tc.server.ServerEventType;
import com.tc.server.ServerGroup;
import com.tcclient.cluster.DsoNodeInternal;
import com.terracottatech.search.NVPair;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Starts two stand-in server groups and a single-group one, builds two clients over the two groups
 * with EnterpriseAADSOClientBuilder and one over the single group with
 * EnterpriseNonAADSOClientBuilder, and runs each job once, printing what came back.
 */
public class Start {

  /**
   * Spread over the groups by class, one group after the other.
   */
  static class Counter implements AAFairDistributionPolicyMarker {
    //
  }

  public static void main(String[] args) throws Exception {
    Properties settings = new Properties();
    // The first argument, when given, names the properties file; otherwise a fixed relative path
    // is read.
    FileInputStream in = new FileInputStream(args.length > 0 ? args[0] : "example/start.properties");
    settings.load(in);
    in.close();
    String host = settings.getProperty("host");
    // A missing or non-numeric gc.timeout.ms throws NumberFormatException before any server
    // starts.
    long gcTimeout = Long.parseLong(settings.getProperty("gc.timeout.ms"));
    // Each prefix needs a <prefix>.port and a <prefix>.name property.
    String[] groups = { "group0", "group1", "single" };
    ServerGroup[] servers = new ServerGroup[3];
    int[] ports = new int[3];
    String[] names = new String[3];
    for (int i = 0; i < servers.length; i++) {
      ports[i] = Integer.parseInt(settings.getProperty(groups[i] + ".port"));
      names[i] = settings.getProperty(groups[i] + ".name");
      // i % 2 gives group IDs 0, 1, 0, so the third server, used by the single-group client, also
      // has GroupID 0.
      servers[i] = new ServerGroup(new GroupID(i % 2), host, ports[i]);
      servers[i].start();
    }

    // names holds three entries, but connection reads only the first two, matching the two ports.
    PreparedComponentsFromL2Connection aa = DemoClient.connection(host, new int[] { ports[0], ports[1] },
        new int[] { 0, 1 }, names);
    // "com.tc.example" becomes this client's only tunneled domain.
    DemoClient client = new DemoClient(new EnterpriseAADSOClientBuilder(aa), aa, gcTimeout, "com.tc.example");
    ClientGroupMessageChannel groupChannel = (ClientGroupMessageChannel) client.channel.channel();
    print(1, client.channel.getClientIDProvider().getClientID() + ", coordinator "
        + groupChannel.getCoordinatorGroupID() + ", groups " + groupChannel.getOrderedGroupIDs());
    // Counts the handshakes each group recorded while the channel opened.
    print(10, "handshakes received by group 0: " + servers[0].getReceived(ClientHandshakeMessage.class).size()
        + ", group 1: " + servers[1].getReceived(ClientHandshakeMessage.class).size());

    // Both maps are committed under the root name "people"; the print shows which object IDs each
    // received.
    TCObject people0 = client.commitMap("people", "alice", person("Paris", 30), "bob", person("Oslo", 41));
    TCObject people1 = client.commitMap("people", "carol", person("Paris", 25), "dave", person("Oslo", 35));
    print(3, "a transaction's map went to " + people0.getObjectID() + ", the next one's to " + people1.getObjectID());
    LockID lock = new LockID("counters");
    ClientTransactionImpl txn = new ClientTransactionImpl(lock);
    // Two Counter objects are created in one transaction, and their object IDs are printed next.
    TCObject counter0 = client.objectManager.lookupOrCreate(new Counter(), txn);
    TCObject counter1 = client.objectManager.lookupOrCreate(new Counter(), txn);
    print(3, "two counters of one transaction went to " + counter0.getObjectID() + " and " + counter1.getObjectID());
    // This one transaction touches objects from both maps, adds a root, a notify and a DMI, so the
    // per-group prints below show how it was split.
    txn.fieldChanged(counter0, Counter.class.getName(), "value", 1, -1);
    txn.fieldChanged(people0, HashMap.class.getName(), "alice", person("Paris", 31), -1);
    txn.fieldChanged(people1, HashMap.class.getName(), "counter", counter1.getObjectID(), -1);
    txn.createRoot("counter", counter1.getObjectID());
    txn.addNotify(new Notify(lock, client.threadIDManager.getThreadID(), false));
    txn.addDmiDescriptor(new DmiDescriptor(people1.getObjectID(), "refresh"));
    client.transactionManager.commit(txn);
    // Only the two groups the client is connected to are inspected.
    for (int i = 0; i < 2; i++) {
      for (ServerGroup.Transaction part : servers[i].getTransactions()) {
        print(4, "group " + i + " received " + part.getTransactionID() + ": objects " + part.getChanges().keySet()
            + ", roots " + part.getRoots().keySet() + ", notifies " + part.getNotifies() + ", DMIs " + part.getDmis()
            + ", marks " + Arrays.toString(part.getHighWaterMarks()));
      }
    }
    // Restarting group 1 makes the client handshake with it again.
    servers[1].stop();
    servers[1].start();
    List<ClientHandshakeMessage> handshakes = servers[1].getReceived(ClientHandshakeMessage.class);
    // Reads the most recently received handshake; an empty list would throw
    // IndexOutOfBoundsException.
    print(10, "group 1 restarted: its new handshake carries the acknowledged mark "
        + handshakes.get(handshakes.size() - 1).getServerHighWaterMark());

    RemoteObjectManager objects = client.remoteObjectManager;
    print(5, "retrieve " + objects.retrieve(people1.getObjectID()));
    print(5, "root people of group 1: " + objects.retrieveRootID("people", new GroupID(1)));
    // Looks up people1 with itself as parent context, then checks whether counter1, which people1
    // now references, was cached too.
    objects.retrieveWithParentContext(people1.getObjectID(), people1.getObjectID());
    print(5, "looked up with itself as parent context, its counter came along: "
        + objects.isInDNACache(counter1.getObjectID()));
    // ObjectID(999, 1) is expected to be unknown; only TCObjectNotFoundException is caught and
    // printed.
    try {
      objects.retrieve(new ObjectID(999, 1));
    } catch (TCObjectNotFoundException e) {
      print(5, e.getMessage());
    }

    RemoteServerMapManager maps = client.serverMapManager;
    print(6, "alice -> " + maps.getMappingForKey(people0.getObjectID(), "alice"));
    // The key sets span maps committed in two separate transactions and are answered in one call.
    Map<ObjectID, Set<Object>> keysByMap = new HashMap<ObjectID, Set<Object>>();
    keysByMap.put(people0.getObjectID(), Collections.<Object> singleton("bob"));
    keysByMap.put(people1.getObjectID(), new HashSet<Object>(Arrays.asList("carol", "dave")));
    Map<Object, Object> values = new HashMap<Object, Object>();
    maps.getMappingForAllKeys(keysByMap, values);
    print(6, "keys of both groups -> " + values);
    print(6, "keys of group 1's map " + maps.getAllKeys(people1.getObjectID()) + ", size of both maps "
        + maps.getAllSize(new ObjectID[] { people0.getObjectID(), people1.getObjectID() }));

    // A second client, with no tunneled domains, looks up group 1's map so the metadata queries
    // see another node holding it.
    final DemoClient other = new DemoClient(new EnterpriseAADSOClientBuilder(aa), aa, gcTimeout);
    other.remoteObjectManager.retrieve(people1.getObjectID());
    other.serverMapManager.getMappingForKey(people0.getObjectID(), "bob");
    ClusterMetaDataManager metaData = client.clusterMetaDataManager;
    print(7, "after a second client looked up group 1's map: nodes with each map "
        + metaData.getNodesWithObjects(Arrays.asList(people0.getObjectID(), people1.getObjectID())));
    final Map<Object, Object> entries = new HashMap<Object, Object>();
    entries.put("first", people0.getObjectID());
    entries.put("second", people1.getObjectID());
    // This entry points at the ObjectID used above for the not-found case.
    entries.put("ghost", new ObjectID(999, 1));
    // Only the entry snapshot is implemented, which is all the two metadata calls below take from
    // this map.
    TCMap map = new TCMap() {
      public Collection<Map.Entry> __tc_getAllEntriesSnapshot() {
        return (Collection) entries.entrySet();
      }
    };
    print(7, "nodes with keys of a map " + metaData.getNodesWithKeys(map, Arrays.asList("first", "second"))
        + ", keys of orphaned values " + metaData.getKeysForOrphanedValues(map));
    final TCObject managed = people0;
    print(7, "nodes with keys of a server map " + metaData.getNodesWithKeys(new TCServerMap() {
      public TCObject __tc_managed() {
        return managed;
      }
    }, Arrays.asList("alice", "bob")) + ", second client's node "
        + metaData.retrieveMetaDataForDsoNode(new DsoNodeInternal() {
      public NodeID getNodeID() {
        return other.channel.getClientIDProvider().getClientID();
      }
    }));

    // Groups people by city in ascending order with a count and a maximum of age, limited to 100
    // results.
    print(8, "people by city over both groups: " + client.searchManager
        .query("people", Collections.emptyList(), true, false, Collections.<String> emptySet(),
            Collections.singleton("city"), Arrays.asList(new NVPair("city", "ASCENDING")),
            Arrays.asList(new NVPair("age", "count"), new NVPair("age", "max")), -1, 100, false).getResults());

    LockID demo = new LockID("demo");
    client.lockManager.lock(demo);
    // Whichever group received no LockRequestMessage is printed as the granting group: an empty
    // list for group 0 prints 1.
    print(9, demo + " granted by group " + (servers[0].getReceived(LockRequestMessage.class).isEmpty() ? 1 : 0));
    client.lockManager.unlock(demo);

    // Group 0 reports a refusal state; the first throttleIfNecessary call is not expected to
    // throw.
    servers[0].setResourceState(true, 0F);
    client.resourceManager.throttleIfNecessary();
    print(11, "group 0 refuses changes, not passed on until group 1 reports");
    servers[1].setResourceState(false, 0.5F);
    // After group 1 reports too, the call may throw IllegalStateException, which is caught and
    // printed.
    try {
      client.resourceManager.throttleIfNecessary();
    } catch (IllegalStateException e) {
      print(11, "both reported: " + e.getMessage());
    }
    // Clears group 0's refusal so later commits are not affected.
    servers[0].setResourceState(false, 0F);

    // The destination name "people" matches the name the maps were committed under.
    ServerEventDestination destination = new ServerEventDestination() {
      public String getDestinationName() {
        return "people";
      }

      public void handleServerEvent(ServerEvent event) {
        print(12, "received " + event);
      }
    };
    // Only PUT events are asked for; the commit of "erin" below produces one, after which the
    // listener is removed.
    client.serverEventListenerManager.registerListener(destination, EnumSet.of(ServerEventType.PUT));
    txn = new ClientTransactionImpl(lock);
    txn.fieldChanged(people1, HashMap.class.getName(), "erin", person("Rome", 28), -1);
    client.transactionManager.commit(txn);
    client.serverEventListenerManager.unregisterListener(destination);

    // Sends this client's tunneled domains, then counts how many arrived at each group.
    client.tunneledDomainManager.sendCurrentTunneledDomains();
    print(13, "tunneled domains reached group 0: " + servers[0].getReceived(TunneledDomainsChangedMessage.class).size()
        + ", group 1: " + servers[1].getReceived(TunneledDomainsChangedMessage.class).size());
    TerracottaOperatorEventsMBean events = client.management.findMBean(MBeanNames.OPERATOR_EVENTS_PUBLIC,
        TerracottaOperatorEventsMBean.class);
    // Requests a collection, then polls the operator events up to 50 times at 100 ms, at most
    // about 5 seconds, stopping once any event appears.
    System.gc();
    for (int i = 0; i < 50 && events.getOperatorEvents().isEmpty(); i++) {
      Thread.sleep(100);
    }
    print(13, "operator events " + events.getOperatorEvents() + ", class factory "
        + client.classFactory.getClass().getSimpleName());

    // The third server's port, with group ID 0 and the third name.
    PreparedComponentsFromL2Connection single = DemoClient.connection(host, new int[] { ports[2] }, new int[] { 0 },
        new String[] { names[2] });
    // The non-AA builder connects this client to the single group only.
    DemoClient one = new DemoClient(new EnterpriseNonAADSOClientBuilder(), single, gcTimeout);
    TCObject people = one.commitMap("people", "frank", person("Paris", 52));
    print(2, "groups " + Arrays.toString(one.channel.getGroupIDs()) + ", retrieve "
        + one.remoteObjectManager.retrieve(people.getObjectID()) + ", frank -> "
        + one.serverMapManager.getMappingForKey(people.getObjectID(), "frank") + ", search "
        + one.searchManager.query("people", Arrays.asList(new NVPair("city", "Paris")), true, false,
            Collections.singleton("age"), Collections.<String> emptySet(), Collections.<NVPair> emptyList(),
            Collections.<NVPair> emptyList(), -1, 100, false).getResults());
    // Stops all three servers, including the single group.
    for (ServerGroup server : servers) {
      server.stop();
    }
  }

  /**
   * Each person is a map with "city" and "age", the attributes the searches group, sort and filter
   * on.
   */
  private static Map<String, Object> person(String city, int age) {
    Map<String, Object> attributes = new HashMap<String, Object>();
    attributes.put("city", city);
    attributes.put("age", age);
    return attributes;
  }

  /**
   * Prefixes each line with its job number so output from different jobs can be told apart.
   */
  static void print(int job, String line) {
    System.out.println("Job " + job + ": " + line);
  }
}
