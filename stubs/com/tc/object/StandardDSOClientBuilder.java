// Stand-in for the client core's standard (one-group) builder.
package com.tc.object;

import com.tc.abortable.AbortableOperationManager;
import com.tc.abortable.AbortedOperationException;
import com.tc.logging.ClientIDLogger;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.management.ClientLockStatManager;
import com.tc.management.remote.protocol.terracotta.TunneledDomainManager;
import com.tc.management.remote.protocol.terracotta.TunnelingEventHandler;
import com.tc.net.GroupID;
import com.tc.net.OrderedGroupIDs;
import com.tc.net.core.ConnectionAddressProvider;
import com.tc.net.core.security.TCSecurityManager;
import com.tc.net.protocol.NetworkStackHarnessFactory;
import com.tc.net.protocol.tcm.ClientMessageChannel;
import com.tc.net.protocol.tcm.CommunicationsManager;
import com.tc.net.protocol.tcm.CommunicationsManagerImpl;
import com.tc.net.protocol.tcm.GeneratedMessageFactory;
import com.tc.net.protocol.tcm.MessageMonitor;
import com.tc.net.protocol.tcm.TCMessageRouter;
import com.tc.net.protocol.tcm.TCMessageType;
import com.tc.net.protocol.transport.ConnectionPolicy;
import com.tc.net.protocol.transport.HealthCheckerConfig;
import com.tc.net.protocol.transport.ReconnectionRejectedHandler;
import com.tc.object.bytecode.hook.impl.PreparedComponentsFromL2Connection;
import com.tc.object.config.DSOClientConfigHelper;
import com.tc.object.config.DSOMBeanConfig;
import com.tc.object.dna.api.DNAEncoding;
import com.tc.object.dna.api.DNAEncodingInternal;
import com.tc.object.dna.impl.ObjectStringSerializerImpl;
import com.tc.object.gtx.ClientGlobalTransactionManager;
import com.tc.object.gtx.PreTransactionFlushCallback;
import com.tc.object.idprovider.api.ObjectIDProvider;
import com.tc.object.idprovider.impl.ObjectIDClientHandshakeRequester;
import com.tc.object.idprovider.impl.RemoteObjectIDBatchSequenceProvider;
import com.tc.object.loaders.ClassProvider;
import com.tc.object.locks.ClientLockManager;
import com.tc.object.locks.ClientLockManagerConfig;
import com.tc.object.locks.ClientLockManagerImpl;
import com.tc.object.locks.LockID;
import com.tc.object.msg.KeysForOrphanedValuesMessageFactory;
import com.tc.object.msg.LockRequestMessageFactory;
import com.tc.object.msg.NodeMetaDataMessageFactory;
import com.tc.object.msg.NodesWithKeysMessageFactory;
import com.tc.object.msg.NodesWithObjectsMessageFactory;
import com.tc.object.net.DSOClientMessageChannel;
import com.tc.object.session.SessionManager;
import com.tc.object.tx.ClientTransaction;
import com.tc.object.tx.ClientTransactionBatch;
import com.tc.object.tx.ClientTransactionBatchWriter;
import com.tc.object.tx.RemoteTransactionManager;
import com.tc.object.tx.RemoteTransactionManagerImpl;
import com.tc.object.tx.TransactionBatchFactory;
import com.tc.object.tx.TransactionIDGenerator;
import com.tc.object.tx.TxnBatchID;
import com.tc.properties.TCPropertiesImpl;
import com.tc.stats.counter.sampled.derived.SampledRateCounter;
import com.tc.util.ToggleableReferenceManager;
import com.tc.util.UUID;
import com.tc.util.concurrent.TaskRunner;
import com.tc.util.runtime.ThreadIDManager;
import com.tc.util.sequence.BatchSequence;
import com.tc.util.sequence.BatchSequenceReceiver;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public abstract class StandardDSOClientBuilder implements DSOClientBuilder {

  public CommunicationsManager createCommunicationsManager(MessageMonitor monitor, TCMessageRouter messageRouter,
      NetworkStackHarnessFactory stackHarnessFactory, ConnectionPolicy connectionPolicy, int workerCommCount,
      HealthCheckerConfig healthCheckerConfig, Map<TCMessageType, Class> messageTypeClassMapping, Map<TCMessageType,
      GeneratedMessageFactory> messageTypeFactoryMapping, ReconnectionRejectedHandler reconnectionRejectedHandler,
      TCSecurityManager securityManager) {
    return new CommunicationsManagerImpl(monitor, messageRouter, stackHarnessFactory, connectionPolicy,
        workerCommCount, healthCheckerConfig, messageTypeClassMapping, messageTypeFactoryMapping,
        reconnectionRejectedHandler, securityManager);
  }

  /**
   * The addresses of the first (for this builder, the only) server group.
   */
  protected ConnectionAddressProvider createConnectionAddressProvider(PreparedComponentsFromL2Connection connComp) {
    return new ConnectionAddressProvider(connComp.createConnectionInfoConfigItemByGroup()[0].getConnectionInfos());
  }

  public RemoteTransactionManager createRemoteTransactionManager(ClientIDProvider cidProvider,
      final DNAEncodingInternal encoding, final ClientTransactionBatchWriter.FoldingConfig foldingConfig,
      TransactionIDGenerator transactionIDGenerator, SessionManager sessionManager,
      final DSOClientMessageChannel dsoChannel, SampledRateCounter transactionSizeCounter,
      SampledRateCounter transactionsPerBatchCounter, AbortableOperationManager abortableOperationManager,
      TaskRunner taskRunner) {
    final AtomicLong batchIDs = new AtomicLong();
    TransactionBatchFactory batchFactory = new TransactionBatchFactory() {
      public ClientTransactionBatch nextBatch(GroupID groupID) {
        return new ClientTransactionBatchWriter(groupID, new TxnBatchID(batchIDs.incrementAndGet()),
            new ObjectStringSerializerImpl(), encoding, dsoChannel.getCommitTransactionMessageFactory(),
            foldingConfig);
      }
    };
    return new RemoteTransactionManagerImpl(dsoChannel.getGroupIDs()[0], new ClientIDLogger(cidProvider,
        TCLogging.getLogger(RemoteTransactionManagerImpl.class)), batchFactory, transactionIDGenerator,
        sessionManager, dsoChannel, transactionSizeCounter, transactionsPerBatchCounter,
        TCPropertiesImpl.getProperties().getLong("l1.transactionmanager.timeoutForAckOnExit") * 1000L,
        abortableOperationManager, taskRunner);
  }

  public ClientLockManager createLockManager(DSOClientMessageChannel dsoChannel, ClientIDLogger clientIDLogger,
      SessionManager sessionManager, ClientLockStatManager lockStatManager,
      LockRequestMessageFactory lockRequestMessageFactory, ThreadIDManager threadManager,
      ClientGlobalTransactionManager clientGlobalTransactionManager, ClientLockManagerConfig config,
      AbortableOperationManager abortableOperationManager, TaskRunner taskRunner) {
    return new ClientLockManagerImpl(dsoChannel.getGroupIDs()[0], clientIDLogger, sessionManager,
        lockRequestMessageFactory, threadManager, clientGlobalTransactionManager, config, lockStatManager,
        abortableOperationManager, taskRunner);
  }

  @Deprecated
  public ClientLockStatManager createLockStatsManager() {
    return new ClientLockStatManager() {
      //
    };
  }

  public ClientObjectManagerImpl createObjectManager(RemoteObjectManager remoteObjectManager,
      DSOClientConfigHelper dsoConfig, ObjectIDProvider idProvider, ClientIDProvider clientIDProvider,
      ClassProvider classProviderLocal, TCClassFactory classFactory, TCObjectFactory objectFactory,
      Portability portability, DSOClientMessageChannel dsoChannel, ToggleableReferenceManager toggleRefMgr,
      TCObjectSelfStore tcObjectSelfStore, AbortableOperationManager abortableOperationManger) {
    return new ClientObjectManagerImpl(remoteObjectManager, dsoConfig, idProvider, clientIDProvider,
        classProviderLocal, classFactory, objectFactory, portability, dsoChannel, toggleRefMgr, tcObjectSelfStore,
        new RootsHolder(dsoChannel.getGroupIDs()), abortableOperationManger);
  }

  public RemoteObjectManagerImpl createRemoteObjectManager(TCLogger logger, DSOClientMessageChannel dsoChannel,
      int faultCount, SessionManager sessionManager, AbortableOperationManager abortableOperationManager,
      TaskRunner taskRunner) {
    return new RemoteObjectManagerImpl(dsoChannel.getGroupIDs()[0], logger,
        dsoChannel.getRequestRootMessageFactory(), dsoChannel.getRequestManagedObjectMessageFactory(), faultCount,
        sessionManager, abortableOperationManager, taskRunner);
  }

  /**
   * The core has no cluster metadata manager of its own here; the group one serves the one group.
   */
  public ClusterMetaDataManager createClusterMetaDataManager(DSOClientMessageChannel dsoChannel,
      DNAEncoding encoding, ThreadIDManager threadIDManager, NodesWithObjectsMessageFactory nwoFactory,
      KeysForOrphanedValuesMessageFactory kfovFactory, NodeMetaDataMessageFactory nmdmFactory,
      NodesWithKeysMessageFactory nwkmFactory) {
    return new ClusterMetaDataManagerGroupImpl(new OrderedGroupIDs(dsoChannel.getGroupIDs()), encoding,
        threadIDManager, nwoFactory, kfovFactory, nmdmFactory, nwkmFactory);
  }

  public ObjectIDClientHandshakeRequester getObjectIDClientHandshakeRequester(BatchSequenceReceiver sequence) {
    return new ObjectIDClientHandshakeRequester(sequence, GroupID.ALL_GROUPS);
  }

  public ClientGlobalTransactionManager createClientGlobalTransactionManager(
      final RemoteTransactionManager remoteTxnMgr,
      final PreTransactionFlushCallback preTransactionFlushCallback) {
    return new ClientGlobalTransactionManager() {
      public void flush(LockID lockID) throws AbortedOperationException {
        preTransactionFlushCallback.preTransactionFlush(lockID);
        remoteTxnMgr.flush(lockID);
      }
    };
  }

  public TunnelingEventHandler createTunnelingEventHandler(ClientMessageChannel ch, DSOMBeanConfig config,
      UUID uuid) {
    return new TunnelingEventHandler(ch, config, uuid);
  }

  public TunneledDomainManager createTunneledDomainManager(ClientMessageChannel ch, DSOMBeanConfig config,
      TunnelingEventHandler teh) {
    return new TunneledDomainManager(ch, config, teh);
  }

  public BatchSequence[] createSequences(RemoteObjectIDBatchSequenceProvider remoteIDProvider, int requestSize) {
    return new BatchSequence[] { new BatchSequence(remoteIDProvider, requestSize) };
  }

  public ObjectIDProvider createObjectIdProvider(final BatchSequence[] objectIdsSequences,
      ClientIDProvider cidProvider) {
    return new ObjectIDProvider() {
      public ObjectID next(ClientTransaction txn, Object pojo) {
        return new ObjectID(objectIdsSequences[0].next());
      }
    };
  }

  public BatchSequenceReceiver getBatchReceiver(BatchSequence[] sequences) {
    return sequences[0];
  }

  public RemoteResourceManager createRemoteResourceManager(DSOClientMessageChannel channel,
      AbortableOperationManager abortableOperationManager) {
    return new RemoteResourceManagerImpl(abortableOperationManager);
  }

  public ServerEventListenerManager createServerEventListenerManager(DSOClientMessageChannel channel) {
    return new ServerEventListenerManagerImpl(channel.getServerEventListenerMessageFactory(),
        channel.getGroupIDs()[0]);
  }
}
