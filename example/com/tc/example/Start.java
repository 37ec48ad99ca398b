package com.tc.example;

import com.tc.exception.TCObjectNotFoundException;
import com.tc.management.beans.MBeanNames;
import com.tc.management.beans.TerracottaOperatorEventsMBean;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.protocol.clientgroup.ClientGroupMessageChannel;
import com.tc.object.EnterpriseAADSOClientBuilder;
import com.tc.object.EnterpriseNonAADSOClientBuilder;
import com.tc.object.ObjectID;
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
import com.tc.object.msg.TunneledDomainsChangedMessage;
import com.tc.object.tx.ClientTransactionImpl;
import com.tc.search.SearchQueryResults;
import com.tc.server.ServerEvent;
import com.tc.server.ServerEventType;
import com.tc.server.ServerGroup;
import com.tcclient.cluster.DsoNodeInternal;
import com.terracottatech.search.NVPair;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Starts two stand-in server groups and a single-group one, builds two clients over the two groups
 * with EnterpriseAADSOClientBuilder and one over the single group with
 * EnterpriseNonAADSOClientBuilder, and runs each job once, printing what came back.
 */
public class Start {

  /**
   * An object spread over the groups by class, one group after the other.
   */
  static class Counter implements AAFairDistributionPolicyMarker {
    //
  }

  public static void main(String[] args) throws Exception {
    Properties settings = new Properties();
    InputStream in = new FileInputStream(args.length > 0 ? args[0] : "example/start.properties");
    try {
      settings.load(in);
    } finally {
      in.close();
    }
    String host = settings.getProperty("host");
    int[] ports = { Integer.parseInt(settings.getProperty("group0.port")),
        Integer.parseInt(settings.getProperty("group1.port")),
        Integer.parseInt(settings.getProperty("single.port")) };
    String[] names = { settings.getProperty("group0.name"), settings.getProperty("group1.name"),
        settings.getProperty("single.name") };
    long gcTimeout = Long.parseLong(settings.getProperty("gc.timeout.ms"));
    ServerGroup[] servers = new ServerGroup[3];
    for (int i = 0; i < servers.length; i++) {
      servers[i] = new ServerGroup(new GroupID(i % 2), host, ports[i]);
      servers[i].start();
    }

    PreparedComponentsFromL2Connection aa = DemoClient.connection(host, new int[] { ports[0], ports[1] },
        new int[] { 0, 1 }, new String[] { names[0], names[1] });
    DemoClient client = new DemoClient(new EnterpriseAADSOClientBuilder(aa), aa, gcTimeout, "com.tc.example");
    ClientGroupMessageChannel groupChannel = (ClientGroupMessageChannel) client.channel.channel();
    print("Job 1, multi-group client", client.channel.getClientIDProvider().getClientID() + ", coordinator "
        + groupChannel.getCoordinatorGroupID() + ", groups " + groupChannel.getOrderedGroupIDs());
    for (ServerGroup server : new ServerGroup[] { servers[0], servers[1] }) {
      print("Job 10, handshake", server.getGroupID() + " handshakes received: "
          + server.getReceived(ClientHandshakeMessage.class).size() + ", all groups connected: "
          + groupChannel.isConnected());
    }

    // job 3: each transaction's new objects go to one group, the next transaction's to the next group
    ClientTransactionImpl txn1 = new ClientTransactionImpl(new LockID("people"));
    TCObject segment0 = client.objectManager.lookupOrCreate(new HashMap(), txn1);
    putPerson(txn1, segment0, "alice", "Paris", 30);
    putPerson(txn1, segment0, "bob", "Oslo", 41);
    txn1.createRoot("people", segment0.getObjectID());
    client.transactionManager.commit(txn1);
    ClientTransactionImpl txn2 = new ClientTransactionImpl(new LockID("people"));
    TCObject segment1 = client.objectManager.lookupOrCreate(new HashMap(), txn2);
    putPerson(txn2, segment1, "carol", "Paris", 25);
    putPerson(txn2, segment1, "dave", "Oslo", 35);
    txn2.createRoot("people", segment1.getObjectID());
    client.transactionManager.commit(txn2);
    print("Job 3, placement", "segment of transaction 1 " + segment0.getObjectID() + ", of transaction 2 "
        + segment1.getObjectID());

    // job 4: one transaction over both groups: changes, new objects, a root, a notify and a DMI
    LockID lock = new LockID("counters");
    ClientTransactionImpl txn3 = new ClientTransactionImpl(lock);
    TCObject counter0 = client.objectManager.lookupOrCreate(new Counter(), txn3);
    TCObject counter1 = client.objectManager.lookupOrCreate(new Counter(), txn3);
    txn3.fieldChanged(counter0, Counter.class.getName(), "value", 1, -1);
    txn3.fieldChanged(counter1, Counter.class.getName(), "value", 2, -1);
    txn3.fieldChanged(segment0, HashMap.class.getName(), "alice", person("Paris", 31), -1);
    txn3.fieldChanged(segment1, HashMap.class.getName(), "counter", counter1.getObjectID(), -1);
    txn3.createRoot("counter", counter1.getObjectID());
    txn3.addNotify(new Notify(lock, client.threadIDManager.getThreadID(), false));
    txn3.addDmiDescriptor(new DmiDescriptor(segment1.getObjectID(), "refresh"));
    print("Job 3, placement", "AAFair counters " + counter0.getObjectID() + " and " + counter1.getObjectID());
    client.transactionManager.commit(txn3);
    for (ServerGroup server : new ServerGroup[] { servers[0], servers[1] }) {
      for (ServerGroup.Transaction txn : server.getTransactions()) {
        print("Job 4, commit", server.getGroupID() + " received " + txn.getTransactionID() + ": objects "
            + txn.getChanges().keySet() + ", roots " + txn.getRoots().keySet() + ", notifies " + txn.getNotifies()
            + ", DMIs " + txn.getDmis() + ", marks " + Arrays.toString(txn.getHighWaterMarks()));
      }
    }
    servers[1].stop();
    servers[1].start();
    List<ClientHandshakeMessage> handshakes = servers[1].getReceived(ClientHandshakeMessage.class);
    print("Job 10, reconnect", "group 1 restarted; its handshake carries the acknowledged mark "
        + handshakes.get(handshakes.size() - 1).getServerHighWaterMark());

    // job 5
    print("Job 5, lookup", "retrieve " + client.remoteObjectManager.retrieve(segment1.getObjectID()));
    print("Job 5, lookup", "root people in group 1: " + client.remoteObjectManager.retrieveRootID("people",
        new GroupID(1)));
    client.remoteObjectManager.retrieveWithParentContext(segment1.getObjectID(), segment1.getObjectID());
    print("Job 5, lookup", "with parent context, the referenced counter is cached: "
        + client.remoteObjectManager.isInDNACache(counter1.getObjectID()));
    try {
      client.remoteObjectManager.retrieve(new ObjectID(999, 1));
    } catch (TCObjectNotFoundException e) {
      print("Job 5, lookup", e.getMessage());
    }

    // job 6
    print("Job 6, server map", "alice -> " + client.serverMapManager.getMappingForKey(segment0.getObjectID(), "alice"));
    Map<ObjectID, java.util.Set<Object>> keysByMap = new HashMap<ObjectID, java.util.Set<Object>>();
    keysByMap.put(segment0.getObjectID(), new HashSet<Object>(Arrays.asList("bob")));
    keysByMap.put(segment1.getObjectID(), new HashSet<Object>(Arrays.asList("carol", "dave")));
    Map<Object, Object> values = new HashMap<Object, Object>();
    client.serverMapManager.getMappingForAllKeys(keysByMap, values);
    print("Job 6, server map", "all keys of both groups -> " + values);
    print("Job 6, server map", "keys of group 1's segment " + client.serverMapManager.getAllKeys(segment1.getObjectID(
        )));
    print("Job 6, server map", "size of both segments "
        + client.serverMapManager.getAllSize(new ObjectID[] { segment0.getObjectID(), segment1.getObjectID() }));

    // job 7: a second client looks up group 1's segment and a key of group 0's segment
    final DemoClient other = new DemoClient(new EnterpriseAADSOClientBuilder(aa), aa, gcTimeout);
    other.remoteObjectManager.retrieve(segment1.getObjectID());
    other.serverMapManager.getMappingForKey(segment0.getObjectID(), "bob");
    for (ObjectID id : new ObjectID[] { segment0.getObjectID(), segment1.getObjectID() }) {
      print("Job 7, metadata", "nodes with " + id + ": " + client.clusterMetaDataManager.getNodesWithObject(id));
    }
    print("Job 7, metadata", "nodes with both: "
        + client.clusterMetaDataManager.getNodesWithObjects(Arrays.asList(segment0.getObjectID(),
        segment1.getObjectID())));
    final Map<Object, Object> entries = new HashMap<Object, Object>();
    entries.put("first", segment0.getObjectID());
    entries.put("second", segment1.getObjectID());
    entries.put("ghost", new ObjectID(999, 1));
    TCMap map = new TCMap() {
      public Collection<Map.Entry> __tc_getAllEntriesSnapshot() {
        return (Collection) entries.entrySet();
      }
    };
    print("Job 7, metadata", "nodes with keys of a map: " + client.clusterMetaDataManager.getNodesWithKeys(map,
        Arrays.asList("first", "second")));
    print("Job 7, metadata", "keys for orphaned values: " + client.clusterMetaDataManager.getKeysForOrphanedValues(
        map));
    final TCObject segment = segment0;
    TCServerMap serverMap = new TCServerMap() {
      public TCObject __tc_managed() {
        return segment;
      }
    };
    print("Job 7, metadata", "nodes with keys of a server map: "
        + client.clusterMetaDataManager.getNodesWithKeys(serverMap, Arrays.asList("alice", "bob")));
    print("Job 7, metadata", "second client's node: "
        + client.clusterMetaDataManager.retrieveMetaDataForDsoNode(new DsoNodeInternal() {
                               public NodeID getNodeID() {
                                 return other.channel.getClientIDProvider().getClientID();
                               }
                             }));

    // job 8
    SearchQueryResults results = client.searchManager.query("people", Collections.emptyList(), true, false,
        Collections.<String> emptySet(), Collections.singleton("city"), Arrays.asList(new NVPair("city",
        "ASCENDING")), Arrays.asList(new NVPair("age", "count"), new NVPair("age", "max")), -1, 100, false);
    print("Job 8, search", "people by city, over both groups: " + results.getResults());

    // job 9
    LockID demoLock = new LockID("demo");
    client.lockManager.lock(demoLock);
    print("Job 9, locks", demoLock + " granted by " + servers[0].getGroupID() + ": "
        + !servers[0].getReceived(com.tc.object.msg.LockRequestMessage.class).isEmpty() + ", by "
        + servers[1].getGroupID() + ": "
        + !servers[1].getReceived(com.tc.object.msg.LockRequestMessage.class).isEmpty());
    client.lockManager.unlock(demoLock);

    // job 11
    servers[0].setResourceState(true, 0F);
    client.resourceManager.throttleIfNecessary();
    print("Job 11, throttle", "group 0 alone refuses changes: not passed on yet");
    servers[1].setResourceState(false, 0.5F);
    try {
      client.resourceManager.throttleIfNecessary();
    } catch (IllegalStateException e) {
      print("Job 11, throttle", "every group reported: " + e.getMessage());
    }
    servers[0].setResourceState(false, 0F);
    servers[1].setResourceState(false, 0F);

    // job 12
    ServerEventDestination destination = new ServerEventDestination() {
      public String getDestinationName() {
        return "people";
      }

      public void handleServerEvent(ServerEvent event) {
        print("Job 12, server events", "received " + event);
      }
    };
    client.serverEventListenerManager.registerListener(destination, EnumSet.of(ServerEventType.PUT));
    ClientTransactionImpl txn4 = new ClientTransactionImpl(new LockID("people"));
    putPerson(txn4, segment1, "erin", "Rome", 28);
    client.transactionManager.commit(txn4);
    client.serverEventListenerManager.unregisterListener(destination);

    // job 13
    client.tunneledDomainManager.sendCurrentTunneledDomains();
    print("Job 13, management", "tunneled domains reached group 0: "
        + servers[0].getReceived(TunneledDomainsChangedMessage.class).size() + ", group 1: "
        + servers[1].getReceived(TunneledDomainsChangedMessage.class).size());
    TerracottaOperatorEventsMBean events = client.management.findMBean(MBeanNames.OPERATOR_EVENTS_PUBLIC,
        TerracottaOperatorEventsMBean.class);
    System.gc();
    for (int i = 0; i < 50 && events.getOperatorEvents().isEmpty(); i++) {
      Thread.sleep(100);
    }
    print("Job 13, management", "operator events: " + events.getOperatorEvents());
    print("Job 13, management", "class factory " + client.classFactory.getClass().getSimpleName());

    // job 2: the single-group client
    PreparedComponentsFromL2Connection single = DemoClient.connection(host, new int[] { ports[2] }, new int[] { 0 },
        new String[] { names[2] });
    DemoClient one = new DemoClient(new EnterpriseNonAADSOClientBuilder(), single, gcTimeout);
    ClientTransactionImpl txn5 = new ClientTransactionImpl(new LockID("people"));
    TCObject people = one.objectManager.lookupOrCreate(new HashMap(), txn5);
    putPerson(txn5, people, "frank", "Paris", 52);
    txn5.createRoot("people", people.getObjectID());
    one.transactionManager.commit(txn5);
    print("Job 2, single group", "groups " + Arrays.toString(one.channel.getGroupIDs()) + ", retrieve "
        + one.remoteObjectManager.retrieve(people.getObjectID()) + ", frank -> "
        + one.serverMapManager.getMappingForKey(people.getObjectID(), "frank"));
    print("Job 2, single group", "search: " + one.searchManager.query("people", Arrays.asList(new NVPair("city",
        "Paris")), true, false, Collections.singleton("age"), Collections.<String> emptySet(),
        Collections.<NVPair> emptyList(), Collections.<NVPair> emptyList(), -1, 100, false).getResults());

    for (ServerGroup server : servers) {
      server.stop();
    }
  }

  private static Map<String, Object> person(String city, int age) {
    Map<String, Object> attributes = new HashMap<String, Object>();
    attributes.put("city", city);
    attributes.put("age", age);
    return attributes;
  }

  private static void putPerson(ClientTransactionImpl txn, TCObject segment, String name, String city, int age) {
    txn.fieldChanged(segment, HashMap.class.getName(), name, person(city, age), -1);
  }

  static void print(String job, String line) {
    System.out.println(job + ": " + line);
  }
}
