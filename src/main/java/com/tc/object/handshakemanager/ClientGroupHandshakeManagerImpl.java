package com.tc.object.handshakemanager;

import com.tc.async.api.Sink;
import com.tc.logging.TCLogger;
import com.tc.net.GroupID;
import com.tc.object.ClearableCallback;
import com.tc.object.msg.ClientHandshakeMessageFactory;
import com.tc.object.net.DSOClientMessageChannel;
import com.tc.object.session.SessionManager;
import com.tcclient.cluster.DsoClusterInternalEventsGun;

import java.util.Collection;

/**
 * Enterprise handshake manager over several server groups: each group that connects gets a
 * handshake of its own, and a group going down pauses the callbacks with the count of groups down.
 * The coordinator is handshaken like every other group.
 */
public class ClientGroupHandshakeManagerImpl extends EnterpriseClientHandshakeManagerImpl {

  public ClientGroupHandshakeManagerImpl(TCLogger logger, DSOClientMessageChannel channel,
                                         ClientHandshakeMessageFactory chmf, Sink pauseSink,
                                         SessionManager sessionManager, DsoClusterInternalEventsGun clusterEventsGun,
                                         String clientVersion, Collection<ClientHandshakeCallback> callbacks,
                                         GroupID coordinatorGroupID, Collection<ClearableCallback> clearCallbacks) {
    // Hands the channel, factories, callbacks and clear callbacks on to the enterprise manager, so
    // these handshakes also report an enterprise client.
    super(logger, channel, chmf, pauseSink, sessionManager, clusterEventsGun, clientVersion, callbacks,
          clearCallbacks);
  }
}
