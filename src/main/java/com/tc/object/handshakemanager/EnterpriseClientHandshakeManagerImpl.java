/*
 * Subclass of the client handshake manager that passes every constructor argument unchanged to its
 * parent and changes one answer: the enterprise-client check returns true.
 */
package com.tc.object.handshakemanager;

import com.tc.async.api.Sink;
import com.tc.logging.TCLogger;
import com.tc.object.ClearableCallback;
import com.tc.object.msg.ClientHandshakeMessageFactory;
import com.tc.object.net.DSOClientMessageChannel;
import com.tc.object.session.SessionManager;
import com.tcclient.cluster.DsoClusterInternalEventsGun;

import java.util.Collection;

/**
 * Handshake manager of the enterprise client: its handshakes tell the servers so.
 */
public class EnterpriseClientHandshakeManagerImpl extends ClientHandshakeManagerImpl {

  public EnterpriseClientHandshakeManagerImpl(TCLogger logger, DSOClientMessageChannel channel,
                                              ClientHandshakeMessageFactory chmf, Sink pauseSink,
                                              SessionManager sessionManager,
                                              DsoClusterInternalEventsGun clusterEventsGun, String clientVersion,
                                              Collection<ClientHandshakeCallback> callbacks,
                                              Collection<ClearableCallback> clearCallbacks) {
    super(logger, channel, chmf, pauseSink, sessionManager, clusterEventsGun, clientVersion, callbacks,
          clearCallbacks);
  }

  /**
   * Returns true whatever the arguments were, and subclasses inherit this answer unless they
   * override it.
   */
  @Override
  protected boolean isEnterpriseClient() {
    return true;
  }
}
