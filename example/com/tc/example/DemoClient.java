/*
 * Wires one client core together from a builder. The constructor asks the builder for each
 * component in dependency order, so each later manager receives the channel, client ID provider,
 * sequences and managers made before it. It then registers one handler per answer type in the
 * shared router and opens the channel as its very last step. The router, abortable operation
 * manager and thread ID manager are created as field initialisers and shared by several
 * components. commitMap creates and commits a single map through the transaction manager.
 * connection turns parallel arrays of ports, group ids and names into one connection config per
 * group.
 */
package com.tc.example;

import com.tc.abortable.AbortableOperationManager;
import com.tc.abortable.AbortedOperationException;
import com.tc.logging.ClientIDLogger;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.management.ClientLockStatManager;
import com.tc.management.L1Management;
import com.tc.management.remote.protocol.terracotta.TunneledDomainManager;
import com.tc.management.remote.protocol.terracotta.TunnelingEventHandler;
import com.tc.net.GroupID;
import com.tc.net.core.ConnectionAddressProvider;
import com.tc.net.core.ConnectionInfo;
import com.tc.net.protocol.tcm.TCMessageRouter;
import com.tc.net.protocol.tcm.TCMessageSink;
import com.tc.net.protocol.tcm.TCMessageType;
import com.tc.object.ClientIDProvider;
import com.tc.object.ClientObjectManagerImpl;
import com.tc.object.ClusterMetaDataManager;
import com.tc.object.DSOClientBuilder;
import com.tc.object.RemoteObjectManager;
import com.tc.object.RemoteResourceManager;
import com.tc.object.RemoteSearchRequestManager;
import com.tc.object.RemoteServerMapManager;
import com.tc.object.ServerEventListenerManager;
import com.tc.object.ServerMapGetValueResponse;
import com.tc.object.TCClassFactory;
import com.tc.object.TCObject;
import com.tc.object.bytecode.hook.impl.PreparedComponentsFromL2Connection;
import com.tc.object.config.ConnectionInfoConfig;
import com.tc.object.config.DSOMBeanConfig;
import com.tc.object.gtx.ClientGlobalTransactionManager;
import com.tc.object.handshakemanager.ClientHandshakeCallback;
import com.tc.object.handshakemanager.ClientHandshakeManager;
import com.tc.object.idprovider.api.ObjectIDProvider;
import com.tc.object.idprovider.impl.RemoteObjectIDBatchSequenceProvider;
import com.tc.object.locks.ClientLockManager;
import com.tc.object.locks.LockID;
import com.tc.object.msg.AcknowledgeTransactionMessage;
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
import com.tc.object.msg.TunneledDomainsChangedMessage;
import com.tc.object.msg.UnregisterServerEventListenerMessage;
import com.tc.object.net.DSOClientMessageChannel;
import com.tc.object.tx.ClientTransactionBatchWriter.FoldingConfig;
import com.tc.object.tx.ClientTransactionImpl;
import com.tc.object.tx.RemoteTransactionManager;
import com.tc.object.tx.TransactionIDGenerator;
import com.tc.runtime.logging.LongGCLogger;
import com.tc.util.runtime.ThreadIDManager;
import com.tc.util.sequence.BatchSequence;
import com.tc.util.sequence.BatchSequenceReceiver;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.NotificationEmitter;

/**
 * Plays the client core's part with one builder: makes every component in the core's order, routes
 * each answer of the server groups to the manager that takes it, and opens the channel, which
 * handshakes with each group.
 */
public class DemoClient {
  /**
   * Handed to createRemoteObjectManager in the constructor as its third argument.
   */
  public static final int FAULT_COUNT = 1;
  /**
   * Passed to createSequences together with a RemoteObjectIDBatchSequenceProvider that sends over
   * the raw channel.
   */
  public static final int ID_REQUEST_SIZE = 100;

  /**
   * The same router is given to the communications manager and is filled by routeAnswers, so each
   * answer arriving on any group's connection is dispatched through these registrations.
   */
  public final TCMessageRouter router = new TCMessageRouter();
  /**
   * One instance is shared by the transaction, remote object, server map, object, lock, search and
   * resource managers.
   */
  public final AbortableOperationManager abortableOperationManager = new AbortableOperationManager();
  /**
   * Shared by the cluster metadata manager and the lock manager; callers also read the current
   * thread's ID from it, for example to build a Notify.
   */
  public final ThreadIDManager threadIDManager = new ThreadIDManager();
  /**
   * Starts empty and is filled only through the addressProviders::add callback given to the
   * builder when the channel is made.
   */
  public final List<ConnectionAddressProvider> addressProviders = new ArrayList<ConnectionAddressProvider>();
  public final DSOClientMessageChannel channel;
  public final RemoteTransactionManager transactionManager;
  /**
   * Made from the channel's batch provider; the batch receiver and the object ID provider are both
   * built from this same array.
   */
  public final BatchSequence[] sequences;
  /**
   * Receives each batch start and end that the OBJECT_ID_BATCH_REQUEST_RESPONSE_MESSAGE handler
   * unpacks.
   */
  public final BatchSequenceReceiver batchReceiver;
  public final ObjectIDProvider objectIDProvider;
  public final RemoteObjectManager remoteObjectManager;
  public final RemoteServerMapManager serverMapManager;
  public final TCClassFactory classFactory;
  public final ClientObjectManagerImpl objectManager;
  public final ClusterMetaDataManager clusterMetaDataManager;
  public final ClientGlobalTransactionManager globalTransactionManager;
  public final ClientLockStatManager lockStatManager;
  public final ClientLockManager lockManager;
  public final RemoteSearchRequestManager searchManager;
  public final RemoteResourceManager resourceManager;
  public final ServerEventListenerManager serverEventListenerManager;
  public final TunnelingEventHandler tunnelingEventHandler;
  public final TunneledDomainManager tunneledDomainManager;
  public final L1Management management;
  public final LongGCLogger longGCLogger;
  /**
   * Built last among the components because it takes the callback list of eight managers made
   * before it; it is acknowledged per source node by the handshake ack handler.
   */
  public final ClientHandshakeManager handshakeManager;

  /**
   * gcTimeout goes only to the long GC logger, and tunneledDomains is what the MBean config
   * returns; with no varargs given, Java passes an empty array.
   */
  public DemoClient(DSOClientBuilder builder, PreparedComponentsFromL2Connection connComp, long gcTimeout,
      final String... tunneledDomains) throws Exception {
    TCLogger logger = TCLogging.getLogger(DemoClient.class);
    // The communications manager gets the shared router and the request classes from
    // messageClasses, so outgoing requests and incoming answers use the same router.
    channel = builder.createDSOClientMessageChannel(builder.createCommunicationsManager(null, router, null, null, 0,
        null, messageClasses(), null, null, null), connComp, null, 0, 0, addressProviders::add);
    // One client ID provider feeds the transaction manager, the object ID provider, the object
    // manager and the lock manager's logger.
    ClientIDProvider cid = channel.getClientIDProvider();
    transactionManager = builder.createRemoteTransactionManager(cid, null, new FoldingConfig(false, 0, 0),
        new TransactionIDGenerator(), null, channel, null, null, abortableOperationManager, null);
    // Sequences request ID batches over the raw channel, ID_REQUEST_SIZE at a time as the builder
    // interprets it.
    sequences = builder.createSequences(new RemoteObjectIDBatchSequenceProvider(channel.channel()), ID_REQUEST_SIZE);
    batchReceiver = builder.getBatchReceiver(sequences);
    // Its return value is not stored.
    builder.getObjectIDClientHandshakeRequester(batchReceiver);
    objectIDProvider = builder.createObjectIdProvider(sequences, cid);
    remoteObjectManager = builder.createRemoteObjectManager(logger, channel, FAULT_COUNT, null,
        abortableOperationManager, null);
    serverMapManager = builder.createRemoteServerMapManager(logger, remoteObjectManager, channel, null, null,
        abortableOperationManager, null);
    // Needs serverMapManager, so the server map manager must be built first.
    classFactory = builder.createTCClassFactory(null, null, null, null, null, serverMapManager);
    // Needs the remote object manager, object ID provider and class factory from the preceding
    // steps; reordering these lines would pass unassigned fields.
    objectManager = builder.createObjectManager(remoteObjectManager, null, objectIDProvider, cid, null, classFactory,
        null, null, channel, null, null, abortableOperationManager);
    // Each of its four message factories comes from the channel, matching the four metadata
    // request types registered in messageClasses.
    clusterMetaDataManager = builder.createClusterMetaDataManager(channel, null, threadIDManager,
        channel.getNodesWithObjectsMessageFactory(), channel.getKeysForOrphanedValuesMessageFactory(),
        channel.getNodeMetaDataMessageFactory(), channel.getNodesWithKeysMessageFactory());
    // Built from the transaction and server map managers and then handed to the lock manager on
    // the next step.
    globalTransactionManager = builder.createClientGlobalTransactionManager(transactionManager, serverMapManager);
    lockStatManager = builder.createLockStatsManager();
    // Logs through a ClientIDLogger that wraps the class logger with this client's ID provider.
    lockManager = builder.createLockManager(channel, new ClientIDLogger(cid, logger), null, lockStatManager,
        channel.getLockRequestMessageFactory(), threadIDManager, globalTransactionManager, null,
        abortableOperationManager, null);
    searchManager = builder.createRemoteSearchRequestManager(logger, channel, null, abortableOperationManager);
    resourceManager = builder.createRemoteResourceManager(channel, abortableOperationManager);
    serverEventListenerManager = builder.createServerEventListenerManager(channel);
    // The anonymous config captures the tunneledDomains array, so both tunneling components below
    // see the same domains.
    DSOMBeanConfig mbeanConfig = new DSOMBeanConfig() {
      public String[] getTunneledDomains() {
        return tunneledDomains;
      }
    };
    // The handler and the domain manager share the raw channel and this config; the handler is
    // also passed to the domain manager and to L1Management.
    tunnelingEventHandler = builder.createTunnelingEventHandler(channel.channel(), mbeanConfig, null);
    tunneledDomainManager = builder.createTunneledDomainManager(channel.channel(), mbeanConfig, tunnelingEventHandler);
    management = builder.createL1Management(tunnelingEventHandler, "", null);
    // Started before being registered for operator events with the builder.
    management.start();
    builder.registerForOperatorEvents(management);
    // The logger is attached to every collector bean the JVM reports; the cast throws
    // ClassCastException for any bean that is not a NotificationEmitter.
    longGCLogger = builder.createLongGCLogger(gcTimeout);
    for (GarbageCollectorMXBean collector : ManagementFactory.getGarbageCollectorMXBeans()) {
      ((NotificationEmitter) collector).addNotificationListener(longGCLogger, null, null);
    }
    // The eight managers taking part in the handshake; the lock stat and resource managers are not
    // among them.
    List<ClientHandshakeCallback> callbacks = Arrays.asList(objectManager, remoteObjectManager, serverMapManager,
        clusterMetaDataManager, transactionManager, lockManager, searchManager, serverEventListenerManager);
    handshakeManager = builder.createClientHandshakeManager(logger, channel,
        channel.getClientHandshakeMessageFactory(), null, null, null, "demo-client", callbacks,
        Collections.emptyList());
    // Handlers are registered only after every field they use is assigned, and before the channel
    // opens, so the first answers, such as handshake acks, already find a sink.
    routeAnswers();
    channel.channel().open();
  }

  /**
   * Commits a new map of the given keys and values, under a root of the given name unless null.
   */
  public TCObject commitMap(String root, Object... entries) throws AbortedOperationException {
    // Every map committed here is changed under the single lock named "maps".
    ClientTransactionImpl txn = new ClientTransactionImpl(new LockID("maps"));
    // Creates the managed object inside this transaction, so its creation travels in the same
    // commit as its entries.
    TCObject map = objectManager.lookupOrCreate(new HashMap(), txn);
    // Entries are read in pairs, key then value. For example ("alice", a, "bob", b) gives i = 0
    // and i = 2, so there are two fieldChanged calls. An odd count throws
    // ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
    // ClassCastException.
    for (int i = 0; i < entries.length; i += 2) {
      txn.fieldChanged(map, HashMap.class.getName(), (String) entries[i], entries[i + 1], -1);
    }
    // A null root skips root creation, leaving the map reachable only through the returned
    // TCObject.
    if (root != null) {
      txn.createRoot(root, map.getObjectID());
    }
    // The map, its entries and any root go to the servers in this one commit.
    transactionManager.commit(txn);
    return map;
  }

  /**
   * The message classes that the channels make for the request types.
   */
  private static Map<TCMessageType, Class> messageClasses() {
    // Lists only the request types this client sends; answer types are handled through the router
    // instead.
    Map<TCMessageType, Class> classes = new EnumMap<TCMessageType, Class>(TCMessageType.class);
    classes.put(TCMessageType.CLIENT_HANDSHAKE_MESSAGE, ClientHandshakeMessage.class);
    classes.put(TCMessageType.OBJECT_ID_BATCH_REQUEST_MESSAGE, ObjectIDBatchRequestMessage.class);
    classes.put(TCMessageType.COMMIT_TRANSACTION_MESSAGE, CommitTransactionMessage.class);
    classes.put(TCMessageType.REQUEST_ROOT_MESSAGE, RequestRootMessage.class);
    classes.put(TCMessageType.REQUEST_MANAGED_OBJECT_MESSAGE, RequestManagedObjectMessage.class);
    // The three server map request types share one message class.
    classes.put(TCMessageType.GET_VALUE_SERVER_MAP_REQUEST_MESSAGE, ServerMapRequestMessage.class);
    classes.put(TCMessageType.GET_ALL_SIZE_SERVER_MAP_REQUEST_MESSAGE, ServerMapRequestMessage.class);
    classes.put(TCMessageType.GET_ALL_KEYS_SERVER_MAP_REQUEST_MESSAGE, ServerMapRequestMessage.class);
    classes.put(TCMessageType.NODES_WITH_OBJECTS_MESSAGE, NodesWithObjectsMessage.class);
    classes.put(TCMessageType.KEYS_FOR_ORPHANED_VALUES_MESSAGE, KeysForOrphanedValuesMessage.class);
    classes.put(TCMessageType.NODE_META_DATA_MESSAGE, NodeMetaDataMessage.class);
    classes.put(TCMessageType.NODES_WITH_KEYS_MESSAGE, NodesWithKeysMessage.class);
    classes.put(TCMessageType.SEARCH_QUERY_REQUEST_MESSAGE, SearchQueryRequestMessage.class);
    classes.put(TCMessageType.LOCK_REQUEST_MESSAGE, LockRequestMessage.class);
    classes.put(TCMessageType.REGISTER_SERVER_EVENT_LISTENER_MESSAGE, RegisterServerEventListenerMessage.class);
    classes.put(TCMessageType.UNREGISTER_SERVER_EVENT_LISTENER_MESSAGE, UnregisterServerEventListenerMessage.class);
    classes.put(TCMessageType.TUNNELED_DOMAINS_CHANGED_MESSAGE, TunneledDomainsChangedMessage.class);
    return classes;
  }

  private void route(TCMessageType type, TCMessageSink sink) {
    router.routeMessageType(type, sink);
  }

  /**
   * What the client core's handlers do with each answer.
   */
  private void routeAnswers() {
    // The ack is matched to its group by the sending node's ID, since each group handshakes
    // separately.
    route(TCMessageType.CLIENT_HANDSHAKE_ACK_MESSAGE, m -> handshakeManager.acknowledgeHandshake(m.getSourceNodeID()));
    route(TCMessageType.OBJECT_ID_BATCH_REQUEST_RESPONSE_MESSAGE, m -> {
      ObjectIDBatchRequestResponseMessage batch = (ObjectIDBatchRequestResponseMessage) m;
      // The batch start and end go straight to the receiver, which feeds the sequences behind the
      // object ID provider.
      batchReceiver.setNextBatch(batch.getBatchStart(), batch.getBatchEnd());
    });
    // The request ID and source node identify which group's transaction is acknowledged.
    route(TCMessageType.ACKNOWLEDGE_TRANSACTION_MESSAGE, m -> transactionManager.receivedAcknowledgement(null,
        ((AcknowledgeTransactionMessage) m).getRequestID(), m.getSourceNodeID()));
    route(TCMessageType.REQUEST_ROOT_RESPONSE_MESSAGE, m -> {
      RequestRootResponseMessage root = (RequestRootResponseMessage) m;
      // Each root is recorded with the node that answered, so the same root name can resolve per
      // group.
      remoteObjectManager.addRoot(root.getRootName(), root.getRootID(), m.getSourceNodeID());
    });
    route(TCMessageType.REQUEST_MANAGED_OBJECT_RESPONSE_MESSAGE, m -> {
      RequestManagedObjectResponseMessage objects = (RequestManagedObjectResponseMessage) m;
      // Found objects are added before missing IDs are reported for the same batch. The
      // missing-object step runs only when the missing set is non-empty.
      remoteObjectManager.addAllObjects(null, objects.getBatchID(), objects.getObjects(), m.getSourceNodeID());
      if (!objects.getMissingObjectIDs().isEmpty()) {
        remoteObjectManager.objectsNotFoundFor(null, objects.getBatchID(), objects.getMissingObjectIDs(),
            m.getSourceNodeID());
      }
    });
    route(TCMessageType.GET_VALUE_SERVER_MAP_RESPONSE_MESSAGE, m -> {
      ServerMapResponseMessage r = (ServerMapResponseMessage) m;
      // A single value answer is wrapped as a one-element set keyed by its request ID, and the
      // result is cast to a map.
      serverMapManager.addResponseForKeyValueMapping(null, r.getMapID(),
          Collections.singleton(new ServerMapGetValueResponse(r.getRequestID(), (Map<Object,
          Object>) r.getResult())), m.getSourceNodeID());
    });
    route(TCMessageType.GET_ALL_SIZE_SERVER_MAP_RESPONSE_MESSAGE, m -> {
      ServerMapResponseMessage r = (ServerMapResponseMessage) m;
      // The source node is cast to GroupID because the size is accounted per group; an answer from
      // a non-group node would throw ClassCastException.
      serverMapManager.addResponseForGetAllSize(null, (GroupID) m.getSourceNodeID(), r.getRequestID(),
          (Long) r.getResult(), m.getSourceNodeID());
    });
    route(TCMessageType.GET_ALL_KEYS_SERVER_MAP_RESPONSE_MESSAGE, m -> {
      ServerMapResponseMessage r = (ServerMapResponseMessage) m;
      serverMapManager.addResponseForGetAllKeys(null, r.getMapID(), r.getRequestID(), (Set) r.getResult(),
          m.getSourceNodeID());
    });
    route(TCMessageType.OBJECT_NOT_FOUND_SERVER_MAP_RESPONSE_MESSAGE, m -> {
      ServerMapResponseMessage r = (ServerMapResponseMessage) m;
      // Completes the request with a not-found outcome for that map and request ID.
      serverMapManager.objectNotFoundFor(null, r.getMapID(), r.getRequestID(), m.getSourceNodeID());
    });
    route(TCMessageType.CLUSTER_META_DATA_RESPONSE_MESSAGE, m -> {
      ClusterMetaDataResponseMessage r = (ClusterMetaDataResponseMessage) m;
      // Metadata answers are matched by the requesting thread's ID, not by a request ID.
      clusterMetaDataManager.setResponse(r.getThreadID(), r.getResponse());
    });
    route(TCMessageType.SEARCH_QUERY_RESPONSE_MESSAGE, m -> {
      SearchQueryResponseMessage r = (SearchQueryResponseMessage) m;
      // A non-null error message decides the branch, so an error answer never delivers results.
      if (r.getErrorMessage() != null) {
        searchManager.addErrorResponse(r.getRequestID(), r.getErrorMessage());
      } else {
        searchManager.addResponse(r.getRequestID(), r.getResults(), r.getAggregators(), r.isAnyCriteriaMatched());
      }
    });
    route(TCMessageType.LOCK_RESPONSE_MESSAGE, m -> {
      LockResponseMessage r = (LockResponseMessage) m;
      // The lock is awarded to the waiting thread, with the granting node passed along.
      lockManager.awardLock(m.getSourceNodeID(), r.getLockID(), r.getThreadID());
    });
    route(TCMessageType.RESOURCE_MANAGER_THROTTLE_STATE_MESSAGE, m -> {
      ResourceManagerThrottleMessage r = (ResourceManagerThrottleMessage) m;
      // The throw flag and throttle level are recorded against the reporting group.
      resourceManager.handleThrottleMessage((GroupID) m.getSourceNodeID(), r.getThrowException(), r.getThrottle());
    });
    route(TCMessageType.SERVER_EVENT_MESSAGE,
        m -> serverEventListenerManager.dispatch(((ServerEventMessage) m).getEvent(), m.getSourceNodeID()));
  }

  /**
   * The connection configuration of server groups on host: one group per port, with the given
   * group ids and names.
   */
  public static PreparedComponentsFromL2Connection connection(String host, int[] ports, int[] groupIds,
      String[] groupNames) {
    // Produces one config per port, each holding a single ConnectionInfo. groupIds and groupNames
    // must be at least as long as ports, or the loop throws ArrayIndexOutOfBoundsException. Extra
    // entries are ignored: with ports {p0, p1} and three names, names[2] is unused.
    ConnectionInfoConfig[] groups = new ConnectionInfoConfig[ports.length];
    for (int i = 0; i < ports.length; i++) {
      groups[i] = new ConnectionInfoConfig(new ConnectionInfo[] { new ConnectionInfo(host, ports[i], groupIds[i],
          groupNames[i]) });
    }
    return new PreparedComponentsFromL2Connection(groups);
  }
}
