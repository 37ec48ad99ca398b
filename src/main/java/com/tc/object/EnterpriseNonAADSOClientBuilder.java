/*
 * Supplies the single-group versions of the client components that the standard builder would
 * otherwise create. The message channel is bound to exactly one server group, taken from the
 * connection address provider. The server-map and search managers later read that group back from
 * the channel and assert that there is exactly one. Management, the class factory, the handshake
 * manager and long-GC logging come from enterprise implementations, while remote object manager
 * creation is handed unchanged to the parent. The channel therefore has to come from
 * createDSOClientMessageChannel before the two group-reading factory methods are called with it.
 */
package com.tc.object;

import com.tc.abortable.AbortableOperationManager;
import com.tc.async.api.Sink;
import com.tc.logging.TCLogger;
import com.tc.management.EnterpriseL1Management;
import com.tc.management.L1Management;
import com.tc.management.TCClient;
import com.tc.management.beans.MBeanNames;
import com.tc.management.beans.TerracottaOperatorEventsMBean;
import com.tc.management.remote.protocol.terracotta.TunnelingEventHandler;
import com.tc.net.GroupID;
import com.tc.net.OrderedGroupIDs;
import com.tc.net.core.ConnectionAddressProvider;
import com.tc.net.protocol.tcm.ClientMessageChannel;
import com.tc.net.protocol.tcm.CommunicationsManager;
import com.tc.object.bytecode.Manager;
import com.tc.object.bytecode.hook.impl.PreparedComponentsFromL2Connection;
import com.tc.object.config.DSOClientConfigHelper;
import com.tc.object.dna.api.DNAEncoding;
import com.tc.object.field.TCFieldFactory;
import com.tc.object.handshakemanager.ClientHandshakeCallback;
import com.tc.object.handshakemanager.ClientHandshakeManager;
import com.tc.object.handshakemanager.EnterpriseClientHandshakeManagerImpl;
import com.tc.object.loaders.ClassProvider;
import com.tc.object.msg.ClientHandshakeMessageFactory;
import com.tc.object.net.DSOClientMessageChannel;
import com.tc.object.servermap.localcache.L1ServerMapLocalCacheManager;
import com.tc.object.session.SessionManager;
import com.tc.object.session.SessionProvider;
import com.tc.operatorevent.EnterpriseLongGCLogger;
import com.tc.operatorevent.TerracottaOperatorEventCallbackLogger;
import com.tc.operatorevent.TerracottaOperatorEventLogger;
import com.tc.operatorevent.TerracottaOperatorEventLogging;
import com.tc.runtime.logging.LongGCLogger;
import com.tc.util.Assert;
import com.tc.util.concurrent.TaskRunner;
import com.tcclient.cluster.DsoClusterInternalEventsGun;

import java.io.IOException;
import java.util.Collection;

/**
 * Holds no fields, so each override builds fresh objects from its arguments alone and calls can be
 * made in any order except for the channel-first rule.
 */
public class EnterpriseNonAADSOClientBuilder extends StandardDSOClientBuilder {

  @Override
  public DSOClientMessageChannel createDSOClientMessageChannel(CommunicationsManager commMgr,
                                                               PreparedComponentsFromL2Connection connComp,
                                                               SessionProvider sessionProvider,
                                                               int maxReconnectTries, int socketConnectTimeout,
                                                               TCClient client) {

    // The same provider object is both registered on the client as a server-configuration-changed
    // listener and passed to the channel, so configuration changes announced to the client reach
    // the provider the channel connects through.
    ConnectionAddressProvider cap = createConnectionAddressProvider(connComp);
    client.addServerConfigurationChangedListeners(cap);

    // Reconnect tries and socket connect timeout come straight from the caller; the provider is
    // the last argument and supplies the addresses to connect to.
    ClientMessageChannel cmc = commMgr.createClientChannel(sessionProvider, maxReconnectTries, null, 0,
                                                           socketConnectTimeout, cap);

    // Wraps the raw channel with a one-element group array built from the provider's group id;
    // createRemoteServerMapManager and createRemoteSearchRequestManager both assert on exactly
    // this single entry.
    return new DSOClientMessageChannelImpl(cmc, new GroupID[] { new GroupID(cap.getGroupId()) });
  }

  @Override
  public L1Management createL1Management(final TunnelingEventHandler teh, final String rawConfigText,
                                         DistributedObjectClient distributedObjectClient) {
    // The management object gets the tunneling handler, the raw configuration text and the client
    // instance unchanged.
    return new EnterpriseL1Management(teh, rawConfigText, distributedObjectClient);
  }

  @Override
  public void registerForOperatorEvents(final L1Management l1Management) {
    TerracottaOperatorEventsMBean mbean;
    try {
      // The operator events MBean is looked up through the management layer; an IOException from
      // that lookup is rethrown unchecked, so registration stops rather than continuing without
      // the MBean callback.
      mbean = l1Management.findMBean(MBeanNames.OPERATOR_EVENTS_PUBLIC, TerracottaOperatorEventsMBean.class);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    // The logger comes from a static accessor rather than from l1Management, and two callbacks are
    // registered on it in order: the MBean first, then a logging callback.
    TerracottaOperatorEventLogger tcEventLogger = TerracottaOperatorEventLogging.getEventLogger();
    // register MBean as a callback
    tcEventLogger.registerEventCallback(mbean);

    // register Operator Event Logger as a callback
    tcEventLogger.registerEventCallback(new TerracottaOperatorEventCallbackLogger());
  }

  @Override
  public TCClassFactory createTCClassFactory(final DSOClientConfigHelper config, final ClassProvider classProvider,
                                             final DNAEncoding dnaEncoding, final Manager manager,
                                             final L1ServerMapLocalCacheManager globalLocalCacheManager,
                                             final RemoteServerMapManager remoteServerMapManager) {
    // A new TCFieldFactory is built from the same config on every call and handed to the
    // enterprise class factory together with the local-cache and remote server-map managers.
    return new EnterpriseTCClassFactoryImpl(new TCFieldFactory(config), config, classProvider, dnaEncoding, manager,
                                            globalLocalCacheManager, remoteServerMapManager);
  }

  @Override
  public RemoteObjectManagerImpl createRemoteObjectManager(final TCLogger logger, final DSOClientMessageChannel dsoChannel,
                                                           final int faultCount,
                                                           final SessionManager sessionManager,
                                                           final AbortableOperationManager abortableOperationManager,
                                                           final TaskRunner taskRunner) {
    // Delegates with the same arguments to the standard builder; this override adds no behaviour.
    return super.createRemoteObjectManager(logger, dsoChannel, faultCount, sessionManager, abortableOperationManager,
                                           taskRunner);
  }

  @Override
  public RemoteServerMapManager createRemoteServerMapManager(final TCLogger logger,
                                                             final RemoteObjectManager remoteObjectManager,
                                                             final DSOClientMessageChannel dsoChannel,
                                                             final SessionManager sessionManager,
                                                             final L1ServerMapLocalCacheManager globalLocalCacheManager,
                                                             final AbortableOperationManager abortableOperationManager,
                                                             final TaskRunner taskRunner) {
    // The server-map manager serves a single group: the channel must report a non-null array with
    // exactly one GroupID, otherwise the assertions throw, and that sole entry becomes the
    // manager's group.
    GroupID[] defaultGroups = dsoChannel.getGroupIDs();
    Assert.assertNotNull(defaultGroups);
    Assert.assertEquals(1, defaultGroups.length);

    return new RemoteServerMapManagerImpl(defaultGroups[0], logger, remoteObjectManager,
                                          dsoChannel.getServerMapMessageFactory(), sessionManager,
                                          globalLocalCacheManager, abortableOperationManager, taskRunner);
  }

  @Override
  public RemoteSearchRequestManager createRemoteSearchRequestManager(final TCLogger logger,
                                                                     final DSOClientMessageChannel dsoChannel,
                                                                     final SessionManager sessionManager,
                                                                     final AbortableOperationManager abortableOperationManager) {
    // The same one-group check as for the server-map manager, but here the whole array is wrapped
    // in OrderedGroupIDs because the group-based search manager takes an ordered group list even
    // when it holds one entry.
    GroupID[] defaultGroups = dsoChannel.getGroupIDs();
    Assert.assertNotNull(defaultGroups);
    Assert.assertEquals(1, defaultGroups.length);

    return new RemoteSearchRequestManagerGroupImpl(new OrderedGroupIDs(defaultGroups), logger,
                                                   dsoChannel.getSearchRequestMessageFactory(), sessionManager,
                                                   abortableOperationManager);
  }

  @Override
  public ClientHandshakeManager createClientHandshakeManager(final TCLogger logger,
                                                             final DSOClientMessageChannel channel,
                                                             final ClientHandshakeMessageFactory chmf,
                                                             final Sink pauseSink,
                                                             final SessionManager sessionManager,
                                                             final DsoClusterInternalEventsGun dsoClusterEventsGun,
                                                             final String clientVersion,
                                                             final Collection<ClientHandshakeCallback> callbacks,
                                                             final Collection<ClearableCallback> clearCallbacks) {
    // Every argument, including both callback collections, is passed unchanged to the enterprise
    // handshake manager.
    return new EnterpriseClientHandshakeManagerImpl(logger, channel, chmf, pauseSink, sessionManager, dsoClusterEventsGun,
                                                    clientVersion, callbacks, clearCallbacks);
  }

  @Override
  public LongGCLogger createLongGCLogger(long gcTimeOut) {
    // gcTimeOut is passed straight through to the enterprise long-GC logger.
    return new EnterpriseLongGCLogger(gcTimeOut);
  }
}
