// Stand-in for a server group, answering in-process on the caller's thread.
package com.tc.server;

import com.tc.net.ClientID;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.protocol.tcm.ClientMessageChannelImpl;
import com.tc.net.protocol.tcm.TCMessage;
import com.tc.net.protocol.tcm.TCMessageType;
import com.tc.object.ObjectID;
import com.tc.object.dna.api.DNA;
import com.tc.object.locks.LockID;
import com.tc.object.locks.ThreadID;
import com.tc.object.msg.AcknowledgeTransactionMessage;
import com.tc.object.msg.ClientHandshakeAckMessage;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.msg.ClusterMetaDataResponseMessage;
import com.tc.object.msg.CommitTransactionMessage;
import com.tc.object.msg.KeysForOrphanedValuesMessage;
import com.tc.object.msg.LockRequestMessage;
import com.tc.object.msg.LockResponseMessage;
import com.tc.object.msg.NodeMetaDataMessage;
import com.tc.object.msg.NodesWithKeysMessage;
import com.tc.object.msg.NodesWithObjectsMessage;
import com.tc.object.msg.ObjectIDBatchRequestMessage;
import com.tc.object.msg.ObjectIDBatchRequestResponseMessage;
import com.tc.object.msg.RegisterServerEventListenerMessage;
import com.tc.object.msg.RequestManagedObjectMessage;
import com.tc.object.msg.RequestManagedObjectResponseMessage;
import com.tc.object.msg.RequestRootMessage;
import com.tc.object.msg.RequestRootResponseMessage;
import com.tc.object.msg.ResourceManagerThrottleMessage;
import com.tc.object.msg.SearchQueryRequestMessage;
import com.tc.object.msg.SearchQueryResponseMessage;
import com.tc.object.msg.ServerEventMessage;
import com.tc.object.msg.ServerMapRequestMessage;
import com.tc.object.msg.ServerMapResponseMessage;
import com.tc.object.msg.UnregisterServerEventListenerMessage;
import com.tc.object.tx.TransactionID;
import com.tcclient.cluster.DsoNodeMetaData;
import com.terracottatech.search.IndexQueryResult;
import com.terracottatech.search.NVPair;
import com.terracottatech.search.aggregator.Aggregator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ServerGroup {
  private static final Map<String, ServerGroup> REGISTRY = new ConcurrentHashMap<String, ServerGroup>();

  private final GroupID groupID;
  private final String host;
  private final int port;
  private final Map<ClientMessageChannelImpl, ClientID> clients = new LinkedHashMap<ClientMessageChannelImpl, ClientID>();
  private final List<TCMessage> received = new ArrayList<TCMessage>();
  private final List<Transaction> transactions = new ArrayList<Transaction>();
  private final Map<ObjectID, DNA> objects = new HashMap<ObjectID, DNA>();
  private final Map<String, ObjectID> roots = new HashMap<String, ObjectID>();
  private final Map<ObjectID, Set<NodeID>> holders = new HashMap<ObjectID, Set<NodeID>>();
  private final Map<ObjectID, Map<Object, Set<NodeID>>> keyHolders = new HashMap<ObjectID, Map<Object, Set<NodeID>>>();
  private final Map<LockID, LinkedList<SimpleEntry<ClientMessageChannelImpl, ThreadID>>> locks = new HashMap<LockID, LinkedList<SimpleEntry<ClientMessageChannelImpl, ThreadID>>>();
  private final Map<ClientMessageChannelImpl, Map<String, Set<ServerEventType>>> listeners = new HashMap<ClientMessageChannelImpl, Map<String, Set<ServerEventType>>>();
  private long nextClientID = 0;
  private long nextObjectID = 1;

  public ServerGroup(GroupID groupID, String host, int port) {
    this.groupID = groupID;
    this.host = host;
    this.port = port;
  }

  public static ServerGroup lookup(String host, int port) {
    return REGISTRY.get(host + ":" + port);
  }

  /**
   * Registers the group under its host and port; clients it had before a stop reconnect.
   */
  public synchronized void start() {
    REGISTRY.put(host + ":" + port, this);
    for (ClientMessageChannelImpl channel : new ArrayList<ClientMessageChannelImpl>(clients.keySet())) {
      if (!channel.isConnected()) {
        channel.open();
      }
    }
  }

  public synchronized void stop() {
    REGISTRY.remove(host + ":" + port);
    for (ClientMessageChannelImpl channel : clients.keySet()) {
      channel.closed();
    }
  }

  /**
   * A reconnecting channel keeps its client id.
   */
  public synchronized ClientID connect(ClientMessageChannelImpl channel) {
    if (!clients.containsKey(channel)) {
      clients.put(channel, new ClientID(nextClientID++));
    }
    return clients.get(channel);
  }

  /**
   * The messages received so far that are of the given class.
   */
  public synchronized <T extends TCMessage> List<T> getReceived(Class<T> type) {
    List<T> rv = new ArrayList<T>();
    for (TCMessage message : received) {
      if (type.isInstance(message)) {
        rv.add(type.cast(message));
      }
    }
    return rv;
  }

  public synchronized List<Transaction> getTransactions() {
    return new ArrayList<Transaction>(transactions);
  }

  /**
   * Tells every connected client whether this group refuses changes and how much it slows them.
   */
  public synchronized void setResourceState(boolean throwException, float throttle) {
    for (ClientMessageChannelImpl channel : clients.keySet()) {
      if (channel.isConnected()) {
        reply(channel, TCMessageType.RESOURCE_MANAGER_THROTTLE_STATE_MESSAGE,
            new ResourceManagerThrottleMessage(throwException, throttle));
      }
    }
  }

  public synchronized void receive(ClientMessageChannelImpl channel, TCMessage message) {
    received.add(message);
    if (message instanceof ClientHandshakeMessage) {
      reply(channel, TCMessageType.CLIENT_HANDSHAKE_ACK_MESSAGE, new ClientHandshakeAckMessage());
    } else if (message instanceof ObjectIDBatchRequestMessage) {
      long start = nextObjectID;
      nextObjectID += ((ObjectIDBatchRequestMessage) message).getBatchSize();
      reply(channel, TCMessageType.OBJECT_ID_BATCH_REQUEST_RESPONSE_MESSAGE,
          new ObjectIDBatchRequestResponseMessage(start, nextObjectID));
    } else if (message instanceof CommitTransactionMessage) {
      commit(channel, (CommitTransactionMessage) message);
    } else if (message instanceof RequestRootMessage) {
      String name = ((RequestRootMessage) message).getRootName();
      ObjectID root = roots.get(name);
      reply(channel, TCMessageType.REQUEST_ROOT_RESPONSE_MESSAGE, new RequestRootResponseMessage(name,
          root == null ? ObjectID.NULL_ID : root));
    } else if (message instanceof RequestManagedObjectMessage) {
      requestObjects(channel, (RequestManagedObjectMessage) message);
    } else if (message instanceof ServerMapRequestMessage) {
      requestServerMap(channel, (ServerMapRequestMessage) message);
    } else if (message instanceof NodesWithObjectsMessage) {
      NodesWithObjectsMessage request = (NodesWithObjectsMessage) message;
      Map<ObjectID, Set<NodeID>> nodes = new HashMap<ObjectID, Set<NodeID>>();
      for (ObjectID id : request.getObjectIDs()) {
        nodes.put(id, copy(holders.get(id)));
      }
      replyMetaData(channel, request.getThreadID(), nodes);
    } else if (message instanceof KeysForOrphanedValuesMessage) {
      KeysForOrphanedValuesMessage request = (KeysForOrphanedValuesMessage) message;
      Set<ObjectID> orphans = new HashSet<ObjectID>(request.getMapValueObjectIDs());
      orphans.removeAll(objects.keySet());
      replyMetaData(channel, request.getThreadID(), orphans);
    } else if (message instanceof NodeMetaDataMessage) {
      NodeMetaDataMessage request = (NodeMetaDataMessage) message;
      replyMetaData(channel, request.getThreadID(), clients.containsValue(request.getNodeID()) ? metaData() : null);
    } else if (message instanceof NodesWithKeysMessage) {
      NodesWithKeysMessage request = (NodesWithKeysMessage) message;
      Map<Object, Set<NodeID>> byKey = keyHolders.get(request.getMapObjectID());
      Map<Object, Set<NodeID>> nodes = new HashMap<Object, Set<NodeID>>();
      for (Object key : request.getKeys()) {
        nodes.put(key, copy(byKey == null ? null : byKey.get(key)));
      }
      replyMetaData(channel, request.getThreadID(), nodes);
    } else if (message instanceof SearchQueryRequestMessage) {
      search(channel, (SearchQueryRequestMessage) message);
    } else if (message instanceof LockRequestMessage) {
      lock(channel, (LockRequestMessage) message);
    } else if (message instanceof RegisterServerEventListenerMessage) {
      RegisterServerEventListenerMessage request = (RegisterServerEventListenerMessage) message;
      if (!listeners.containsKey(channel)) {
        listeners.put(channel, new HashMap<String, Set<ServerEventType>>());
      }
      listeners.get(channel).put(request.getDestination(), request.getEventTypes());
    } else if (message instanceof UnregisterServerEventListenerMessage) {
      if (listeners.containsKey(channel)) {
        listeners.get(channel).remove(((UnregisterServerEventListenerMessage) message).getDestination());
      }
    }
  }

  private void reply(ClientMessageChannelImpl channel, TCMessageType type, TCMessage message) {
    channel.deliver(message, type, groupID);
  }

  private void replyMetaData(ClientMessageChannelImpl channel, ThreadID thread, Object response) {
    reply(channel, TCMessageType.CLUSTER_META_DATA_RESPONSE_MESSAGE, new ClusterMetaDataResponseMessage(thread,
        response));
  }

  private static Set<NodeID> copy(Set<NodeID> nodes) {
    return nodes == null ? new HashSet<NodeID>() : new HashSet<NodeID>(nodes);
  }

  private Set<NodeID> holdersOf(ObjectID id) {
    if (!holders.containsKey(id)) {
      holders.put(id, new HashSet<NodeID>());
    }
    return holders.get(id);
  }

  /**
   * Clients reach the group in-process, so a client node's address is the group's own host.
   */
  private DsoNodeMetaData metaData() {
    try {
      return new DsoNodeMetaData(InetAddress.getByName(host).getHostAddress(), host);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private void commit(ClientMessageChannelImpl channel, CommitTransactionMessage message) {
    for (byte[] bytes : message.getTransactions()) {
      Transaction txn = Transaction.read(bytes);
      transactions.add(txn);
      roots.putAll(txn.getRoots());
      for (Map.Entry<ObjectID, Map<Object, Object>> change : txn.getChanges().entrySet()) {
        ObjectID id = change.getKey();
        if (objects.containsKey(id)) {
          objects.get(id).getState().putAll(change.getValue());
        } else {
          objects.put(id, new DNA(id, change.getValue()));
        }
        holdersOf(id).add(clients.get(channel));
        for (Object key : change.getValue().keySet()) {
          fireEvents(id, key);
        }
      }
      reply(channel, TCMessageType.ACKNOWLEDGE_TRANSACTION_MESSAGE,
          new AcknowledgeTransactionMessage(txn.getTransactionID()));
    }
  }

  /**
   * A change to a key of the map under a root is a PUT event of the cache of that root's name.
   */
  private void fireEvents(ObjectID id, Object key) {
    for (Map.Entry<String, ObjectID> root : roots.entrySet()) {
      if (!root.getValue().equals(id)) {
        continue;
      }
      for (Map.Entry<ClientMessageChannelImpl, Map<String, Set<ServerEventType>>> listener : listeners.entrySet()) {
        Set<ServerEventType> types = listener.getValue().get(root.getKey());
        if (types != null && types.contains(ServerEventType.PUT) && listener.getKey().isConnected()) {
          reply(listener.getKey(), TCMessageType.SERVER_EVENT_MESSAGE,
              new ServerEventMessage(new ServerEvent(ServerEventType.PUT, root.getKey(), key)));
        }
      }
    }
  }

  /**
   * Answers each object found, with the objects of this group it references up to the depth asked,
   * and the objects the parent context references; the client now holds all of them.
   */
  private void requestObjects(ClientMessageChannelImpl channel, RequestManagedObjectMessage request) {
    Map<ObjectID, DNA> found = new LinkedHashMap<ObjectID, DNA>();
    Set<ObjectID> missing = new HashSet<ObjectID>();
    for (ObjectID id : request.getObjectIDs()) {
      if (objects.containsKey(id)) {
        collect(id, request.getDepth(), found);
      } else {
        missing.add(id);
      }
    }
    DNA parent = request.getParentContext() == null ? null : objects.get(request.getParentContext());
    if (parent != null) {
      for (Object value : parent.getState().values()) {
        if (value instanceof ObjectID) {
          collect((ObjectID) value, 1, found);
        }
      }
    }
    for (ObjectID id : found.keySet()) {
      holdersOf(id).add(clients.get(channel));
    }
    reply(channel, TCMessageType.REQUEST_MANAGED_OBJECT_RESPONSE_MESSAGE,
        new RequestManagedObjectResponseMessage(request.getRequestID(), new ArrayList<DNA>(found.values()), missing));
  }

  private void collect(ObjectID id, int depth, Map<ObjectID, DNA> found) {
    DNA dna = objects.get(id);
    if (depth <= 0 || dna == null || found.containsKey(id)) { return; }
    found.put(id, new DNA(id, dna.getState()));
    for (Object value : dna.getState().values()) {
      if (value instanceof ObjectID) {
        collect((ObjectID) value, depth - 1, found);
      }
    }
  }

  /**
   * A server map is a committed object whose fields are the map's entries; a get records the client
   * as a holder of each key it asked for.
   */
  private void requestServerMap(ClientMessageChannelImpl channel, ServerMapRequestMessage request) {
    for (ObjectID mapID : request.getMapIDs()) {
      if (!objects.containsKey(mapID)) {
        reply(channel, TCMessageType.OBJECT_NOT_FOUND_SERVER_MAP_RESPONSE_MESSAGE,
            new ServerMapResponseMessage(mapID, request.getRequestID(), null));
        return;
      }
    }
    ObjectID mapID = request.getMapIDs().iterator().next();
    Map<Object, Object> entries = objects.get(mapID).getState();
    switch (request.getMessageType()) {
      case GET_VALUE_SERVER_MAP_REQUEST_MESSAGE: Map<Object, Object> values = new HashMap<Object, Object>();
        for (Object key : request.getKeys()) {
          values.put(key, entries.get(key));
          if (!keyHolders.containsKey(mapID)) {
            keyHolders.put(mapID, new HashMap<Object, Set<NodeID>>());
          }
          if (!keyHolders.get(mapID).containsKey(key)) {
            keyHolders.get(mapID).put(key, new HashSet<NodeID>());
          }
          keyHolders.get(mapID).get(key).add(clients.get(channel));
        }
        reply(channel, TCMessageType.GET_VALUE_SERVER_MAP_RESPONSE_MESSAGE, new ServerMapResponseMessage(mapID,
            request.getRequestID(), values));
        break;
      case GET_ALL_SIZE_SERVER_MAP_REQUEST_MESSAGE: long size = 0;
        for (ObjectID id : request.getMapIDs()) {
          size += objects.get(id).getState().size();
        }
        reply(channel, TCMessageType.GET_ALL_SIZE_SERVER_MAP_RESPONSE_MESSAGE, new ServerMapResponseMessage(mapID,
            request.getRequestID(), size));
        break;
      default: reply(channel, TCMessageType.GET_ALL_KEYS_SERVER_MAP_RESPONSE_MESSAGE,
          new ServerMapResponseMessage(mapID, request.getRequestID(), new HashSet<Object>(entries.keySet())));
    }
  }

  /**
   * The cache of a query is the map under the root of its name; its entries are those whose values
   * are attribute maps. An entry matches when every name-value term of the query stack equals its attribute.
   */
  private void search(ClientMessageChannelImpl channel, SearchQueryRequestMessage request) {
    ObjectID cacheID = roots.get(request.getCacheName());
    if (cacheID == null || !objects.containsKey(cacheID)) {
      reply(channel, TCMessageType.SEARCH_QUERY_RESPONSE_MESSAGE,
          new SearchQueryResponseMessage(request.getRequestID(), null, null, false, "No cache "
          + request.getCacheName() + " in " + groupID));
      return;
    }
    Map<Object, Map> matches = new LinkedHashMap<Object, Map>();
    for (Map.Entry<Object, Object> entry : objects.get(cacheID).getState().entrySet()) {
      if (!(entry.getValue() instanceof Map)) {
        continue;
      }
      Map attributes = (Map) entry.getValue();
      boolean match = true;
      for (Object term : request.getQueryStack()) {
        NVPair pair = (NVPair) term;
        match &= pair.getObjectValue().equals(attributes.get(pair.getName()));
      }
      if (match) {
        matches.put(entry.getKey(), attributes);
      }
    }
    List<String> sortNames = new ArrayList<String>();
    for (NVPair sort : request.getSortAttributes()) {
      sortNames.add(sort.getName());
    }
    List<IndexQueryResult> results = new ArrayList<IndexQueryResult>();
    List<Aggregator> aggregators = Collections.emptyList();
    List<NVPair> none = Collections.emptyList();
    if (request.getGroupByAttributes().isEmpty()) {
      for (Map.Entry<Object, Map> entry : matches.entrySet()) {
        results.add(new IndexQueryResult(request.isIncludeKeys() ? String.valueOf(entry.getKey()) : null,
            request.isIncludeValues() ? entry.getValue() : null, pairs(request.getAttributes(), entry.getValue()),
            pairs(sortNames, entry.getValue()), none, Collections.<Aggregator> emptyList()));
      }
      aggregators = aggregate(request.getAggregators(), matches.values());
    } else {
      Map<List<NVPair>, List<Map>> rows = new LinkedHashMap<List<NVPair>, List<Map>>();
      for (Map attributes : matches.values()) {
        List<NVPair> groupBy = pairs(request.getGroupByAttributes(), attributes);
        if (!rows.containsKey(groupBy)) {
          rows.put(groupBy, new ArrayList<Map>());
        }
        rows.get(groupBy).add(attributes);
      }
      for (Map.Entry<List<NVPair>, List<Map>> row : rows.entrySet()) {
        results.add(new IndexQueryResult(null, null, none, pairs(sortNames, row.getValue().get(0)), row.getKey(),
            aggregate(request.getAggregators(), row.getValue())));
      }
    }
    if (!sortNames.isEmpty()) {
      Collections.sort(results, IndexQueryResult.comparator(request.getSortAttributes()));
    }
    if (request.getMaxResults() >= 0 && results.size() > request.getMaxResults()) {
      results = new ArrayList<IndexQueryResult>(results.subList(0, request.getMaxResults()));
    }
    reply(channel, TCMessageType.SEARCH_QUERY_RESPONSE_MESSAGE,
        new SearchQueryResponseMessage(request.getRequestID(), results, aggregators, !matches.isEmpty(), null));
  }

  private static List<NVPair> pairs(Collection<String> names, Map attributes) {
    List<NVPair> pairs = new ArrayList<NVPair>();
    for (String name : names) {
      pairs.add(new NVPair(name, attributes.get(name)));
    }
    return pairs;
  }

  /**
   * Each aggregator pair names an attribute and its function; count counts the entries.
   */
  private static List<Aggregator> aggregate(List<NVPair> requested, Collection<Map> entries) {
    List<Aggregator> aggregators = new ArrayList<Aggregator>();
    for (NVPair pair : requested) {
      String function = (String) pair.getObjectValue();
      Object result = "count".equals(function) ? (Object) Long.valueOf(entries.size()) : null;
      if (result == null) {
        for (Map attributes : entries) {
          result = Aggregator.combine(function, result, attributes.get(pair.getName()));
        }
      }
      aggregators.add(new Aggregator(function, pair.getName(), result));
    }
    return aggregators;
  }

  /**
   * Locks are exclusive: the first in a lock's queue holds it, the others wait in order.
   */
  private void lock(ClientMessageChannelImpl channel, LockRequestMessage request) {
    LockID lock = request.getLockID();
    if (!locks.containsKey(lock)) {
      locks.put(lock, new LinkedList<SimpleEntry<ClientMessageChannelImpl, ThreadID>>());
    }
    LinkedList<SimpleEntry<ClientMessageChannelImpl, ThreadID>> queue = locks.get(lock);
    SimpleEntry<ClientMessageChannelImpl, ThreadID> requester = new SimpleEntry<ClientMessageChannelImpl,
        ThreadID>(channel, request.getThreadID());
    if (!request.isUnlock()) {
      queue.add(requester);
    } else if (requester.equals(queue.peek())) {
      queue.poll();
    } else {
      return;
    }
    if (!queue.isEmpty() && (queue.size() == 1 || request.isUnlock())) {
      reply(queue.peek().getKey(), TCMessageType.LOCK_RESPONSE_MESSAGE, new LockResponseMessage(lock,
          queue.peek().getValue()));
    }
  }

  /**
   * One committed transaction as this group read it.
   */
  public static final class Transaction {
    private final TransactionID transactionID;
    private final long[] highWaterMarks;
    private final Map<String, ObjectID> newRoots;
    private final Map<ObjectID, Map<Object, Object>> changes;
    private final List notifies;
    private final List dmis;

    private Transaction(TransactionID transactionID, long[] highWaterMarks, Map<String, ObjectID> newRoots,
        Map<ObjectID, Map<Object, Object>> changes, List notifies, List dmis) {
      this.transactionID = transactionID;
      this.highWaterMarks = highWaterMarks;
      this.newRoots = newRoots;
      this.changes = changes;
      this.notifies = notifies;
      this.dmis = dmis;
    }

    /**
     * Reads the writer's format: transaction and sequence ids, the additional header block (the
     * high-water-mark vector, when there is one), then lock, roots, changes, notifies and DMIs.
     */
    static Transaction read(byte[] bytes) {
      try {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        TransactionID id = new TransactionID(in.readLong());
        in.readLong();
        long[] marks = new long[in.readInt() == 0 ? 0 : in.readInt()];
        for (int i = 0; i < marks.length; i++) {
          marks[i] = in.readLong();
        }
        Object[] body = (Object[]) new ObjectInputStream(in).readObject();
        return new Transaction(id, marks, (Map) body[1], (Map) body[2], (List) body[3], (List) body[4]);
      } catch (IOException e) {
        throw new IllegalStateException(e);
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException(e);
      }
    }

    public TransactionID getTransactionID() {
      return transactionID;
    }

    public long[] getHighWaterMarks() {
      return highWaterMarks;
    }

    public Map<String, ObjectID> getRoots() {
      return newRoots;
    }

    public Map<ObjectID, Map<Object, Object>> getChanges() {
      return changes;
    }

    public List getNotifies() {
      return notifies;
    }

    public List getDmis() {
      return dmis;
    }
  }
}
