// Stand-in for the client core's communications manager.
package com.tc.net.protocol.tcm;

import com.tc.net.core.ConnectionAddressProvider;
import com.tc.net.core.security.TCSecurityManager;
import com.tc.net.protocol.NetworkStackHarnessFactory;
import com.tc.net.protocol.transport.ConnectionPolicy;
import com.tc.net.protocol.transport.HealthCheckerConfig;
import com.tc.net.protocol.transport.ReconnectionRejectedHandler;
import com.tc.object.session.SessionProvider;

import java.util.Map;

public class CommunicationsManagerImpl implements CommunicationsManager {
  private final TCMessageRouter messageRouter;
  private final Map<TCMessageType, Class> messageTypeClassMapping;

  public CommunicationsManagerImpl(MessageMonitor monitor, TCMessageRouter messageRouter,
      NetworkStackHarnessFactory stackHarnessFactory, ConnectionPolicy connectionPolicy, int workerCommCount,
      HealthCheckerConfig healthCheckerConfig, Map<TCMessageType, Class> messageTypeClassMapping, Map<TCMessageType,
      GeneratedMessageFactory> messageTypeFactoryMapping, ReconnectionRejectedHandler reconnectionRejectedHandler,
      TCSecurityManager securityManager) {
    this.messageRouter = messageRouter;
    this.messageTypeClassMapping = messageTypeClassMapping;
  }

  public ClientMessageChannel createClientChannel(SessionProvider sessionProvider, int maxReconnectTries,
      String hostname, int port, int timeout, ConnectionAddressProvider addressProvider) {
    return new ClientMessageChannelImpl(addressProvider, messageRouter, messageTypeClassMapping);
  }
}
