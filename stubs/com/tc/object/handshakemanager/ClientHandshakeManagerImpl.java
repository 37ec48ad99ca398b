// Stand-in for the client core's handshake manager.
package com.tc.object.handshakemanager;

import com.tc.async.api.Sink;
import com.tc.logging.TCLogger;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.protocol.tcm.ChannelEventListener;
import com.tc.object.ClearableCallback;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.msg.ClientHandshakeMessageFactory;
import com.tc.object.net.DSOClientMessageChannel;
import com.tc.object.session.SessionManager;
import com.tcclient.cluster.DsoClusterInternalEventsGun;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ClientHandshakeManagerImpl implements ClientHandshakeManager, ChannelEventListener {
  private final DSOClientMessageChannel channel;
  private final ClientHandshakeMessageFactory chmf;
  private final String clientVersion;
  private final Collection<ClientHandshakeCallback> callbacks;
  private final Set<NodeID> disconnected = new HashSet<NodeID>();

  /**
   * Every group counts as down until its handshake is acknowledged, so the callbacks start paused.
   */
  public ClientHandshakeManagerImpl(TCLogger logger, DSOClientMessageChannel channel,
      ClientHandshakeMessageFactory chmf, Sink pauseSink, SessionManager sessionManager,
      DsoClusterInternalEventsGun clusterEventsGun, String clientVersion,
      Collection<ClientHandshakeCallback> callbacks, Collection<ClearableCallback> clearCallbacks) {
    this.channel = channel;
    this.chmf = chmf;
    this.clientVersion = clientVersion;
    this.callbacks = callbacks;
    this.disconnected.addAll(Arrays.asList(channel.getGroupIDs()));
    for (ClientHandshakeCallback callback : callbacks) {
      callback.pause(GroupID.ALL_GROUPS, disconnected.size());
    }
    channel.channel().addListener(this);
  }

  protected boolean isEnterpriseClient() {
    return false;
  }

  public synchronized void channelOpened(NodeID remoteNode) {
    ClientHandshakeMessage message = chmf.newClientHandshakeMessage(remoteNode, clientVersion, isEnterpriseClient());
    for (ClientHandshakeCallback callback : callbacks) {
      callback.initializeHandshake(channel.getClientIDProvider().getClientID(), remoteNode, message);
    }
    message.send();
  }

  public synchronized void channelClosed(NodeID remoteNode) {
    if (disconnected.add(remoteNode)) {
      for (ClientHandshakeCallback callback : callbacks) {
        callback.pause(remoteNode, disconnected.size());
      }
    }
  }

  public synchronized void acknowledgeHandshake(NodeID remoteNode) {
    if (disconnected.remove(remoteNode)) {
      for (ClientHandshakeCallback callback : callbacks) {
        callback.unpause(remoteNode, disconnected.size());
      }
    }
  }
}
