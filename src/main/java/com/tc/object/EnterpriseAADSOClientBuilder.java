/*
 * Builds the client-side managers for a client connected to several server groups, with each
 * factory method returning a group-aware implementation. createCommunicationsManager must run
 * first because it stores the group communications manager that createDSOClientMessageChannel uses
 * to open the group channel. That channel call then runs initialize, which fixes the coordinator
 * group, the ordered group IDs, the object lookup table and the lock distribution strategy. Most
 * later factories read those fields, so calling them before the channel is created hands them null
 * values. The one lookup table and one lock distribution strategy are shared by the transaction,
 * lock and object managers built here.
 */
package com.tc.object;

import com.tc.abortable.AbortableOperationManager;
import com.tc.async.api.Sink;
import com.tc.logging.ClientIDLogger;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.management.ClientLockStatManager;
import com.tc.management.EnterpriseL1Management;
import com.tc.management.L1Management;
import com.tc.management.TCClient;
import com.tc.management.beans.MBeanNames;
import com.tc.management.beans.TerracottaOperatorEventsMBean;
import com.tc.management.lock.stats.ClientLockStatisticsManagerImpl;
import com.tc.management.remote.protocol.terracotta.TunneledDomainManager;
import com.tc.management.remote.protocol.terracotta.TunnelingEventHandler;
import com.tc.net.GroupID;
import com.tc.net.OrderedGroupIDs;
import com.tc.net.core.ConnectionAddressProvider;
import com.tc.net.core.ConnectionInfo;
import com.tc.net.core.security.TCSecurityManager;
import com.tc.net.protocol.NetworkStackHarnessFactory;
import com.tc.net.protocol.clientgroup.ClientGroupCommunicationsManager;
import com.tc.net.protocol.clientgroup.ClientGroupCommunicationsManagerImpl;
import com.tc.net.protocol.clientgroup.ClientGroupMessageChannel;
import com.tc.net.protocol.tcm.ClientMessageChannel;
import com.tc.net.protocol.tcm.CommunicationsManager;
import com.tc.net.protocol.tcm.GeneratedMessageFactory;
import com.tc.net.protocol.tcm.MessageMonitor;
import com.tc.net.protocol.tcm.TCMessageRouter;
import com.tc.net.protocol.tcm.TCMessageType;
import com.tc.net.protocol.transport.ConnectionPolicy;
import com.tc.net.protocol.transport.HealthCheckerConfig;
import com.tc.net.protocol.transport.ReconnectionRejectedHandler;
import com.tc.object.bytecode.Manager;
import com.tc.object.bytecode.hook.impl.PreparedComponentsFromL2Connection;
import com.tc.object.config.ConnectionInfoConfig;
import com.tc.object.config.DSOClientConfigHelper;
import com.tc.object.config.DSOMBeanConfig;
import com.tc.object.dna.api.DNAEncoding;
import com.tc.object.dna.api.DNAEncodingInternal;
import com.tc.object.field.TCFieldFactory;
import com.tc.object.gtx.ClientGlobalTransactionManager;
import com.tc.object.gtx.ClientGlobalTransactionManagerGroupImpl;
import com.tc.object.gtx.PreTransactionFlushCallback;
import com.tc.object.handshakemanager.ClientGroupHandshakeManagerImpl;
import com.tc.object.handshakemanager.ClientHandshakeCallback;
import com.tc.object.handshakemanager.ClientHandshakeManager;
import com.tc.object.idprovider.api.ObjectIDProvider;
import com.tc.object.idprovider.impl.GroupObjectIDProviderImpl;
import com.tc.object.idprovider.impl.ObjectIDClientHandshakeRequester;
import com.tc.object.idprovider.impl.RemoteObjectIDBatchSequenceProvider;
import com.tc.object.loaders.ClassProvider;
import com.tc.object.locks.ClientLockManager;
import com.tc.object.locks.ClientLockManagerConfig;
import com.tc.object.locks.ClientLockManagerGroupImpl;
import com.tc.object.locks.EnterpriseLockDistributionStrategy;
import com.tc.object.msg.ClientHandshakeMessageFactory;
import com.tc.object.msg.KeysForOrphanedValuesMessageFactory;
import com.tc.object.msg.LockRequestMessageFactory;
import com.tc.object.msg.NodeMetaDataMessageFactory;
import com.tc.object.msg.NodesWithKeysMessageFactory;
import com.tc.object.msg.NodesWithObjectsMessageFactory;
import com.tc.object.net.DSOClientMessageChannel;
import com.tc.object.servermap.localcache.L1ServerMapLocalCacheManager;
import com.tc.object.session.SessionManager;
import com.tc.object.session.SessionProvider;
import com.tc.object.tx.ClientTransactionBatchWriter;
import com.tc.object.tx.RemoteTransactionManager;
import com.tc.object.tx.RemoteTransactionManagerGroupImpl;
import com.tc.object.tx.RemoteTransactionManagerImpl;
import com.tc.object.tx.TransactionBatchFactory;
import com.tc.object.tx.TransactionBatchGroupWriterFactory;
import com.tc.object.tx.TransactionIDGenerator;
import com.tc.operatorevent.EnterpriseLongGCLogger;
import com.tc.operatorevent.TerracottaOperatorEventCallbackLogger;
import com.tc.operatorevent.TerracottaOperatorEventLogger;
import com.tc.operatorevent.TerracottaOperatorEventLogging;
import com.tc.properties.TCPropertiesImpl;
import com.tc.runtime.logging.LongGCLogger;
import com.tc.stats.counter.sampled.derived.SampledRateCounter;
import com.tc.util.Assert;
import com.tc.util.ToggleableReferenceManager;
import com.tc.util.UUID;
import com.tc.util.concurrent.TaskRunner;
import com.tc.util.runtime.ThreadIDManager;
import com.tc.util.sequence.BatchSequence;
import com.tc.util.sequence.BatchSequenceReceiver;
import com.tc.util.sequence.GroupBatchSequenceProvider;
import com.tcclient.cluster.DsoClusterInternalEventsGun;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EnterpriseAADSOClientBuilder implements DSOClientBuilder {

  /**
   * Connection components given at construction; only createObjectIdProvider reads this field, to
   * pick the object creation strategy.
   */
  private final PreparedComponentsFromL2Connection  connectionComponents;
  /**
   * Created once in initialize and handed to both the remote transaction manager and the client
   * object manager, so both work against the same table.
   */
  private ObjectLookupTable                         objectLookupTable;
  /**
   * Null until createCommunicationsManager runs; createDSOClientMessageChannel calls
   * createClientGroupChannel on it.
   */
  private ClientGroupCommunicationsManager          clientGroupCommunicationsManager = null;
  /**
   * Ordered group IDs taken from the group channel in initialize; most factories pass them or
   * their array form to the managers they build.
   */
  private OrderedGroupIDs                           groupIDs;
  /**
   * Coordinator group taken from the group channel in initialize; the transaction manager, remote
   * object manager, object ID handshake requester and handshake manager receive it.
   */
  private GroupID                                   coordinatorGroupID;
  /**
   * Built over groupIDs in initialize; the same instance goes to the transaction manager, the lock
   * manager and the lock statistics manager.
   */
  private EnterpriseLockDistributionStrategy        lockDistributionStrategy;
  /**
   * Group channel opened in createDSOClientMessageChannel; createClientHandshakeManager asserts it
   * is set and registers it as a handshake callback.
   */
  private ClientGroupMessageChannel                 clientGroupMessageChannel;

  /**
   * Only stores the components; no connection or manager is created until the factory methods are
   * called.
   */
  public EnterpriseAADSOClientBuilder(PreparedComponentsFromL2Connection connectionComponents) {
    this.connectionComponents = connectionComponents;
  }

  /**
   * Passes every argument straight to the group communications manager and keeps the same instance
   * in a field, because createDSOClientMessageChannel later opens the group channel through it
   * rather than through its commMgr parameter.
   */
  public CommunicationsManager createCommunicationsManager(MessageMonitor monitor,
                                                           TCMessageRouter rtr,
                                                           NetworkStackHarnessFactory stackHarness,
                                                           ConnectionPolicy policy, int commWorkers,
                                                           HealthCheckerConfig aHealthCheckerConfig,
                                                           Map<TCMessageType, Class> messageTypeClassMapping,
                                                           Map<TCMessageType, GeneratedMessageFactory> messageTypeFactoryMapping,
                                                           ReconnectionRejectedHandler reconnectionRejectedHandler,
                                                           TCSecurityManager securityManager) {
    clientGroupCommunicationsManager = new ClientGroupCommunicationsManagerImpl(monitor, rtr, stackHarness, policy,
                                                                                commWorkers, aHealthCheckerConfig,
                                                                                messageTypeClassMapping,
                                                                                messageTypeFactoryMapping,
                                                                                reconnectionRejectedHandler,
                                                                                securityManager);
    return clientGroupCommunicationsManager;
  }

  @Override
  public DSOClientMessageChannel createDSOClientMessageChannel(CommunicationsManager commMgr,
                                                               PreparedComponentsFromL2Connection connComp,
                                                               SessionProvider sessionProvider,
                                                               int maxReconnectTries, int socketConnectTimeout,
                                                               TCClient client) {

    // One connection config item per server group; an empty array would give a channel with no
    // address providers.
    ConnectionInfoConfig[] connectionInfoItems = connComp.createConnectionInfoConfigItemByGroup();
    ConnectionAddressProvider[] addrProviders = new ConnectionAddressProvider[connectionInfoItems.length];
    // For each group, wraps that group's connection infos in an address provider in the same order
    // as the config items, and registers the provider with the client so server configuration
    // changes reach it. With two groups this builds two providers, at index 0 and 1.
    for (int i = 0; i < connectionInfoItems.length; i++) {
      ConnectionInfo[] connectionInfo = connectionInfoItems[i].getConnectionInfos();
      addrProviders[i] = new ConnectionAddressProvider(connectionInfo);
      client.addServerConfigurationChangedListeners(addrProviders[i]);
    }

    // Opens a single channel over all group address providers, sharing one session provider, retry
    // limit and connect timeout.
    clientGroupMessageChannel = clientGroupCommunicationsManager
        .createClientGroupChannel(sessionProvider, maxReconnectTries, socketConnectTimeout, addrProviders);
    // Fixes the coordinator and ordered group IDs from the channel; a second call to this method
    // throws from initialize.
    initialize(clientGroupMessageChannel.getCoordinatorGroupID(), clientGroupMessageChannel.getOrderedGroupIDs());
    // The returned wrapper and the field refer to the same group channel, with the group IDs
    // passed as an array.
    return new DSOClientGroupMessageChannelImpl(clientGroupMessageChannel, clientGroupMessageChannel.getOrderedGroupIDs().getGroupIDs());
  }

  /**
   * Sets up the shared group state exactly once; if the coordinator, the group IDs or the lookup
   * table is already set, an AssertionError is thrown before anything is changed.
   */
  private void initialize(GroupID coordinatorgid, OrderedGroupIDs orderedGroupIDs) {

    // The following initialization should happen only once.
    if (coordinatorGroupID != null || groupIDs != null || objectLookupTable != null) {
      throw new AssertionError("Already initialized !");
    }
    this.coordinatorGroupID = coordinatorgid;
    this.groupIDs = orderedGroupIDs;
    this.objectLookupTable = new ObjectLookupTableImpl();
    // Built from the group IDs just stored, so it must follow the assignment of groupIDs.
    this.lockDistributionStrategy = new EnterpriseLockDistributionStrategy(groupIDs);

  }

  @Override
  public RemoteTransactionManager createRemoteTransactionManager(ClientIDProvider cidProvider,
                                                                 DNAEncodingInternal encoding,
                                                                 ClientTransactionBatchWriter.FoldingConfig foldingConfig,
                                                                 TransactionIDGenerator transactionIDGenerator,
                                                                 SessionManager sessionManager,
                                                                 DSOClientMessageChannel dsoChannel,
                                                                 SampledRateCounter transactionSizeCounter,
                                                                 SampledRateCounter transactionsPerBatchCounter,
                                                                 AbortableOperationManager abortableOperationManager,
                                                                 TaskRunner taskRunner) {

    // Commit messages come from the channel's commit factory, wrapped in a group writer factory
    // together with the encoding and folding settings.
    TransactionBatchFactory txBatchFactory = new TransactionBatchGroupWriterFactory(dsoChannel
                                                                                        .getCommitTransactionMessageFactory(),
                                                                                    encoding, foldingConfig);
    // Uses the shared lookup table and lock distribution strategy together with the coordinator
    // group. The ack-on-exit timeout property is multiplied by 1000L before it is passed on, so a
    // property value of 5 reaches the manager as 5000.
    return new RemoteTransactionManagerGroupImpl(this.objectLookupTable, groupIDs, coordinatorGroupID,
                                                 new ClientIDLogger(cidProvider,
                                                                    TCLogging
                                                                        .getLogger(RemoteTransactionManagerImpl.class)),
                                                 txBatchFactory, transactionIDGenerator, sessionManager,
                                                 this.lockDistributionStrategy, dsoChannel, transactionSizeCounter,
                                                 transactionsPerBatchCounter,
                                                 TCPropertiesImpl
                                                     .getProperties()
                                                     .getLong("l1.transactionmanager.timeoutForAckOnExit") * 1000L,
                                                 abortableOperationManager, taskRunner);
  }

  @Override
  public ClientLockManager createLockManager(DSOClientMessageChannel dsoChannel,
                                             ClientIDLogger clientIDLogger,
                                             SessionManager sessionManager,
                                             ClientLockStatManager lockStatManager,
                                             LockRequestMessageFactory lockRequestMessageFactory,
                                             ThreadIDManager threadManager,
                                             ClientGlobalTransactionManager clientGlobalTransactionManager,
                                             ClientLockManagerConfig config,
                                             AbortableOperationManager abortableOperationManager,
                                             TaskRunner taskRunner) {
    // The client ID provider comes from the channel rather than from the logger. The strategy
    // instance is the one the transaction manager received.
    return new ClientLockManagerGroupImpl(clientIDLogger, dsoChannel.getClientIDProvider(), groupIDs,
                                          this.lockDistributionStrategy, sessionManager, threadManager,
                                          lockRequestMessageFactory, clientGlobalTransactionManager, config,
                                          lockStatManager, abortableOperationManager, taskRunner);
  }

  @Override
  @Deprecated
  public ClientLockStatManager createLockStatsManager() {
    // Deprecated factory; the statistics manager is built over the same lock distribution strategy
    // instance as the lock manager.
    return new ClientLockStatisticsManagerImpl(this.lockDistributionStrategy);
  }

  @Override
  public ClientObjectManagerImpl createObjectManager(RemoteObjectManager remoteObjectManager,
                                                 DSOClientConfigHelper dsoConfig,
                                                 ObjectIDProvider idProvider,
                                                 ClientIDProvider clientIDProvider,
                                                 ClassProvider classProviderLocal,
                                                 TCClassFactory classFactory,
                                                 TCObjectFactory objectFactory,
                                                 Portability portability,
                                                 DSOClientMessageChannel dsoChannel,
                                                 ToggleableReferenceManager toggleRefMgr,
                                                 TCObjectSelfStore tcObjectSelfStore,
                                                 AbortableOperationManager abortableOperationManger) {

    // Receives the same lookup table instance as the remote transaction manager, plus the array of
    // all group IDs.
    return new ClientObjectManagerGroupImpl(this.objectLookupTable, remoteObjectManager, dsoConfig, idProvider,
                                            clientIDProvider, classProviderLocal, classFactory, objectFactory,
                                            portability, dsoChannel, toggleRefMgr, tcObjectSelfStore,
                                            this.groupIDs.getGroupIDs(), abortableOperationManger);
  }

  @Override
  public RemoteObjectManager createRemoteObjectManager(TCLogger logger, DSOClientMessageChannel dsoChannel,
                                                       int faultCount, SessionManager sessionManager,
                                                       AbortableOperationManager abortableOperationManager,
                                                       TaskRunner taskRunner) {
    // Root and managed-object requests use the channel's message factories; the coordinator group
    // is passed alongside the full group list.
    return new RemoteObjectManagerGroupImpl(groupIDs, coordinatorGroupID, logger,
                                            dsoChannel.getRequestRootMessageFactory(),
                                            dsoChannel.getRequestManagedObjectMessageFactory(), faultCount,
                                            sessionManager, abortableOperationManager, taskRunner);
  }

  @Override
  public ClusterMetaDataManager createClusterMetaDataManager(DSOClientMessageChannel dsoChannel,
                                                                         DNAEncoding encoding,
                                                                         ThreadIDManager threadIDManager,
                                                                         NodesWithObjectsMessageFactory nwoFactory,
                                                                         KeysForOrphanedValuesMessageFactory kfovFactory,
                                                                         NodeMetaDataMessageFactory nmdmFactory,
                                                                         NodesWithKeysMessageFactory nwkmFactory) {

    // Spans every group in groupIDs, using the supplied message factories for each kind of
    // metadata query.
    return new ClusterMetaDataManagerGroupImpl(groupIDs, encoding, threadIDManager, nwoFactory, kfovFactory, nmdmFactory,
                                                           nwkmFactory);
  }

  @Override
  public ObjectIDClientHandshakeRequester getObjectIDClientHandshakeRequester(BatchSequenceReceiver sequence) {
    // Object ID handshake requests are tied to the coordinator group only.
    return new ObjectIDClientHandshakeRequester(sequence, coordinatorGroupID);
  }

  @Override
  public ClientGlobalTransactionManager createClientGlobalTransactionManager(RemoteTransactionManager remoteTxnMgr,
                                                                             PreTransactionFlushCallback preTransactionFlushCallback) {
    // Covers all groups, with the remote transaction manager and the flush callback passed
    // through.
    return new ClientGlobalTransactionManagerGroupImpl(groupIDs, remoteTxnMgr, preTransactionFlushCallback);
  }

  @Override
  public TunnelingEventHandler createTunnelingEventHandler(ClientMessageChannel ch, DSOMBeanConfig config, UUID uuid) {
    // The channel must be a ClientGroupMessageChannel or the cast throws ClassCastException;
    // tunneling runs over the active coordinator's channel.
    return new TunnelingEventHandler(((ClientGroupMessageChannel) ch).getActiveCoordinator(), config, uuid);
  }

  @Override
  public TunneledDomainManager createTunneledDomainManager(ClientMessageChannel ch, DSOMBeanConfig config,
                                                           TunnelingEventHandler teh) {
    // Same cast and active coordinator channel as createTunnelingEventHandler, so domain
    // management and event tunneling share one connection.
    return new TunneledDomainManager(((ClientGroupMessageChannel) ch).getActiveCoordinator(), config, teh);
  }

  @Override
  public BatchSequence[] createSequences(RemoteObjectIDBatchSequenceProvider remoteIDProvider, int requestSize) {
    // Every returned sequence shares this single provider, which getBatchReceiver depends on.
    GroupBatchSequenceProvider provider = new GroupBatchSequenceProvider(remoteIDProvider, requestSize);
    int noOfGrps = groupIDs.getGroupIDs().length;
    // Integer division spreads the request size over the groups and drops the remainder: a request
    // size of 1000 over 3 groups gives batches of 333. Zero groups makes this throw
    // ArithmeticException.
    int batchSizeForEachGrp = requestSize / noOfGrps;
    BatchSequence[] sequences = new BatchSequence[noOfGrps];
    for (int i = 0; i < noOfGrps; i++) {
      sequences[i] = new BatchSequence(provider, batchSizeForEachGrp);
    }
    return sequences;
  }

  @Override
  public ObjectIDProvider createObjectIdProvider(BatchSequence[] objectIdsSequences, ClientIDProvider cidProvider) {
    // The creation strategy is chosen from the connection components, the group IDs and the client
    // ID provider.
    ObjectCreationStrategy strategy = ObjectCreationStrategyFactory.getObjectCreationStrategy(connectionComponents,
                                                                                              this.groupIDs, cidProvider);
    // The ID sequences and the group ID array are passed together to the group provider.
    return new GroupObjectIDProviderImpl(strategy, objectIdsSequences, this.groupIDs.getGroupIDs());
  }

  @Override
  public BatchSequenceReceiver getBatchReceiver(BatchSequence[] sequences) {
    // At least one sequence is required, since only the first one's provider is used.
    Assert.assertTrue(sequences.length >= 1);
    // Works because sequences from createSequences all share one GroupBatchSequenceProvider; a
    // sequence built on another provider type makes this cast throw.
    return (GroupBatchSequenceProvider) sequences[0].getProvider();
  }

  @Override
  public ClientHandshakeManager createClientHandshakeManager(TCLogger logger, DSOClientMessageChannel dSOChannel,
                                                             ClientHandshakeMessageFactory cHMF, Sink pauseSink,
                                                             SessionManager sessionManager,
                                                             DsoClusterInternalEventsGun clusterEventsGun,
                                                             String uuid, Collection<ClientHandshakeCallback> callbacks,
                                                             Collection<ClearableCallback> clearCallbacks) {
    // Requires createDSOClientMessageChannel to have run, as that is where the group channel is
    // set.
    Assert.assertNotNull(clientGroupMessageChannel);
    // The group channel is added first, so it comes before all caller-supplied callbacks in the
    // list; the list is wrapped unmodifiable before it is handed over.
    List<ClientHandshakeCallback> clientHandshakeCallbacks = new ArrayList<ClientHandshakeCallback>();
    clientHandshakeCallbacks.add(clientGroupMessageChannel);
    for (ClientHandshakeCallback c : callbacks) {
      clientHandshakeCallbacks.add(c);
    }

    // The coordinator group and the clear callbacks are passed alongside; the clear callbacks are
    // not copied into the list above.
    return new ClientGroupHandshakeManagerImpl(logger, dSOChannel, cHMF, pauseSink, sessionManager, clusterEventsGun,
                                               uuid, Collections.unmodifiableCollection(clientHandshakeCallbacks),
                                               coordinatorGroupID, clearCallbacks);
  }

  @Override
  public L1Management createL1Management(TunnelingEventHandler teh, String rawConfigText,
                                         DistributedObjectClient distributedObjectClient) {
    // Wraps the tunneling handler, raw configuration text and client in the enterprise management
    // object.
    return new EnterpriseL1Management(teh, rawConfigText, distributedObjectClient);
  }

  @Override
  public void registerForOperatorEvents(L1Management l1Management) {
    // Looks up the public operator events MBean, rethrowing a lookup IOException unchecked. It
    // then registers two callbacks with the global event logger, the MBean and a logging callback,
    // so each operator event goes to both.
    TerracottaOperatorEventsMBean mbean;
    try {
      mbean = l1Management.findMBean(MBeanNames.OPERATOR_EVENTS_PUBLIC, TerracottaOperatorEventsMBean.class);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    TerracottaOperatorEventLogger tcEventLogger = TerracottaOperatorEventLogging.getEventLogger();
    tcEventLogger.registerEventCallback(mbean);
    tcEventLogger.registerEventCallback(new TerracottaOperatorEventCallbackLogger());
  }

  @Override
  public TCClassFactory createTCClassFactory(DSOClientConfigHelper config, ClassProvider classProvider,
                                             DNAEncoding encoding, Manager manager,
                                             L1ServerMapLocalCacheManager globalLocalCacheManager,
                                             RemoteServerMapManager remoteServerMapManager) {
    // A new field factory built from the configuration is passed in along with the local cache and
    // remote server map managers.
    return new EnterpriseTCClassFactoryImpl(new TCFieldFactory(config), config, classProvider, encoding, manager,
                                            globalLocalCacheManager, remoteServerMapManager);
  }

  @Override
  public RemoteServerMapManager createRemoteServerMapManager(TCLogger logger,
                                                             RemoteObjectManager remoteObjectManager,
                                                             DSOClientMessageChannel channel,
                                                             SessionManager sessionManager,
                                                             L1ServerMapLocalCacheManager globalLocalCacheManager,
                                                             AbortableOperationManager abortableOperationManager,
                                                             TaskRunner taskRunner) {
    // The channel's group IDs are only checked for null here; the manager itself is built with
    // this builder's ordered group IDs.
    GroupID[] defaultGroups = channel.getGroupIDs();
    Assert.assertNotNull(defaultGroups);
    return new RemoteServerMapManagerGroupImpl(groupIDs, logger, remoteObjectManager,
                                               channel.getServerMapMessageFactory(), sessionManager,
                                               globalLocalCacheManager, abortableOperationManager, taskRunner);
  }

  @Override
  public RemoteSearchRequestManager createRemoteSearchRequestManager(TCLogger logger,
                                                                     DSOClientMessageChannel channel,
                                                                     SessionManager sessionManager,
                                                                     AbortableOperationManager abortableOperationManager) {
    // Search requests span every group in groupIDs and use the channel's search request message
    // factory.
    return new RemoteSearchRequestManagerGroupImpl(groupIDs, logger, channel.getSearchRequestMessageFactory(),
                                                   sessionManager, abortableOperationManager);
  }

  @Override
  public LongGCLogger createLongGCLogger(long gcTimeOut) {
    // Passes the GC timeout through to the enterprise logger.
    return new EnterpriseLongGCLogger(gcTimeOut);
  }

  @Override
  public RemoteResourceManager createRemoteResourceManager(DSOClientMessageChannel channel,
                                                           AbortableOperationManager abortableOperationManager) {
    // Uses the channel's group ID array rather than this builder's groupIDs field.
    return new RemoteResourceManagerGroupImpl(channel.getGroupIDs(), abortableOperationManager);
  }

  @Override
  public ServerEventListenerManager createServerEventListenerManager(DSOClientMessageChannel channel) {
    // Like createRemoteResourceManager, takes its groups from the channel and uses the channel's
    // server event listener message factory.
    return new ServerEventListenerManagerGroupImpl(channel.getGroupIDs(), channel
        .getServerEventListenerMessageFactory());
  }

}
