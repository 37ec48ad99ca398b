/*
 * Extends the ordinary communications manager, forwarding every constructor argument unchanged to
 * it. It adds one method that builds a ClientGroupMessageChannelImpl from the session provider,
 * reconnect limit, connect timeout and address providers. The same manager, and so the same
 * message router, is handed to that channel.
 */
package com.tc.net.protocol.clientgroup;

import com.tc.net.core.ConnectionAddressProvider;
import com.tc.net.core.security.TCSecurityManager;
import com.tc.net.protocol.NetworkStackHarnessFactory;
import com.tc.net.protocol.tcm.CommunicationsManagerImpl;
import com.tc.net.protocol.tcm.GeneratedMessageFactory;
import com.tc.net.protocol.tcm.MessageMonitor;
import com.tc.net.protocol.tcm.TCMessageRouter;
import com.tc.net.protocol.tcm.TCMessageType;
import com.tc.net.protocol.transport.ConnectionPolicy;
import com.tc.net.protocol.transport.HealthCheckerConfig;
import com.tc.net.protocol.transport.ReconnectionRejectedHandler;
import com.tc.object.session.SessionProvider;

import java.util.Map;

/**
 * Makes the group channel from one ordinary channel per server group, all routing into the same
 * message router.
 */
public class ClientGroupCommunicationsManagerImpl extends CommunicationsManagerImpl implements
    ClientGroupCommunicationsManager {

  /**
   * All ten arguments go to the superclass untouched; this class keeps no state of its own.
   */
  public ClientGroupCommunicationsManagerImpl(MessageMonitor monitor, TCMessageRouter messageRouter,
                                              NetworkStackHarnessFactory stackHarnessFactory,
                                              ConnectionPolicy connectionPolicy, int workerCommCount,
                                              HealthCheckerConfig healthCheckerConfig,
                                              Map<TCMessageType, Class> messageTypeClassMapping,
                                              Map<TCMessageType, GeneratedMessageFactory> messageTypeFactoryMapping,
                                              ReconnectionRejectedHandler reconnectionRejectedHandler,
                                              TCSecurityManager securityManager) {
    super(monitor, messageRouter, stackHarnessFactory, connectionPolicy, workerCommCount, healthCheckerConfig,
          messageTypeClassMapping, messageTypeFactoryMapping, reconnectionRejectedHandler, securityManager);
  }

  public ClientGroupMessageChannel createClientGroupChannel(SessionProvider sessionProvider, int maxReconnectTries,
                                                            int socketConnectTimeout,
                                                            ConnectionAddressProvider[] addressProviders) {
    // Passes this manager into the channel together with the address providers array as given, one
    // per server group.
    return new ClientGroupMessageChannelImpl(this, sessionProvider, maxReconnectTries, socketConnectTimeout,
                                             addressProviders);
  }
}
