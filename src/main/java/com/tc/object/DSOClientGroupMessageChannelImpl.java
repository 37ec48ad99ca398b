/*
 * Builds each outgoing client message on a client group channel, addressed to a specific remote
 * node so it reaches that server group. Each factory method asks the channel for a fixed
 * TCMessageType and casts the result to the matching message interface. Only the handshake message
 * gets fields filled in here, and server map requests pick their type from the request kind.
 */
package com.tc.object;

import com.tc.management.lock.stats.LockStatisticsResponseMessage;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.protocol.clientgroup.ClientGroupMessageChannel;
import com.tc.net.protocol.tcm.TCMessageType;
import com.tc.object.msg.AcknowledgeTransactionMessage;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.msg.CommitTransactionMessage;
import com.tc.object.msg.CompletedTransactionLowWaterMarkMessage;
import com.tc.object.msg.KeysForOrphanedValuesMessage;
import com.tc.object.msg.LockRequestMessage;
import com.tc.object.msg.NodesWithKeysMessage;
import com.tc.object.msg.NodesWithObjectsMessage;
import com.tc.object.msg.RegisterServerEventListenerMessage;
import com.tc.object.msg.RequestManagedObjectMessage;
import com.tc.object.msg.RequestRootMessage;
import com.tc.object.msg.SearchQueryRequestMessage;
import com.tc.object.msg.ServerMapRequestMessage;
import com.tc.object.msg.UnregisterServerEventListenerMessage;

/**
 * Message channel that creates its messages on a client group channel, addressed to a given remote node.
 */
public class DSOClientGroupMessageChannelImpl extends DSOClientMessageChannelImpl {
  /**
   * Kept with its group type so that createMessage can be called with a remote node.
   */
  private final ClientGroupMessageChannel clientGroupChannel;

  public DSOClientGroupMessageChannelImpl(ClientGroupMessageChannel cmc, GroupID[] groupIDs) {
    // The superclass gets the same channel and the group IDs.
    super(cmc, groupIDs);
    this.clientGroupChannel = cmc;
  }

  public ClientHandshakeMessage newClientHandshakeMessage(NodeID remoteNode, String clientVersion,
                                                          boolean isEnterpriseClient) {
    // The cast depends on the channel building an object that implements this interface for the
    // type; otherwise it throws ClassCastException.
    ClientHandshakeMessage rv = (ClientHandshakeMessage)this.clientGroupChannel.createMessage(remoteNode,
                                                                                              TCMessageType.CLIENT_HANDSHAKE_MESSAGE);
    // Version and enterprise flag are set before the message is returned, so callers receive it
    // ready for the handshake.
    rv.setClientVersion(clientVersion);
    rv.setEnterpriseClient(isEnterpriseClient);
    return rv;
  }

  public CommitTransactionMessage newCommitTransactionMessage(NodeID remoteNode) {
    // No fields are set; the caller fills in the commit content before sending.
    return (CommitTransactionMessage)this.clientGroupChannel.createMessage(remoteNode,
                                                                           TCMessageType.COMMIT_TRANSACTION_MESSAGE);
  }

  public CompletedTransactionLowWaterMarkMessage newCompletedTransactionLowWaterMarkMessage(NodeID remoteID) {
    // Addressed per node, so each group receives its own low-water-mark message.
    return (CompletedTransactionLowWaterMarkMessage)this.clientGroupChannel
        .createMessage(remoteID, TCMessageType.COMPLETED_TRANSACTION_LOWWATERMARK_MESSAGE);
  }

  public LockRequestMessage newLockRequestMessage(NodeID remoteID) {
    // The remote ID decides which group's server gets the lock request.
    return (LockRequestMessage)this.clientGroupChannel.createMessage(remoteID, TCMessageType.LOCK_REQUEST_MESSAGE);
  }

  public RequestManagedObjectMessage newRequestManagedObjectMessage(NodeID remoteID) {
    // Object requests go to the node given, so callers must choose the node serving the object's
    // group.
    return (RequestManagedObjectMessage)this.clientGroupChannel.createMessage(remoteID,
                                                                              TCMessageType.REQUEST_MANAGED_OBJECT_MESSAGE);
  }

  public RequestRootMessage newRequestRootMessage(NodeID remoteID) {
    return (RequestRootMessage)this.clientGroupChannel.createMessage(remoteID, TCMessageType.REQUEST_ROOT_MESSAGE);
  }

  public AcknowledgeTransactionMessage newAcknowledgeTransactionMessage(NodeID remoteNode) {
    return (AcknowledgeTransactionMessage)this.clientGroupChannel.createMessage(remoteNode,
                                                                                TCMessageType.ACKNOWLEDGE_TRANSACTION_MESSAGE);
  }

  /**
   * Used for the per-group node queries sent from the cluster metadata manager.
   */
  public NodesWithObjectsMessage newNodesWithObjectsMessage(NodeID remoteID) {
    return (NodesWithObjectsMessage)this.clientGroupChannel.createMessage(remoteID,
                                                                          TCMessageType.NODES_WITH_OBJECTS_MESSAGE);
  }

  public NodesWithKeysMessage newNodesWithKeysMessage(NodeID remoteID) {
    return (NodesWithKeysMessage)this.clientGroupChannel.createMessage(remoteID,
                                                                       TCMessageType.NODES_WITH_KEYS_MESSAGE);
  }

  /**
   * Built per group with that group's value IDs and sent to the given node.
   */
  public KeysForOrphanedValuesMessage newKeysForOrphanedValuesMessage(NodeID remoteID) {
    return (KeysForOrphanedValuesMessage)this.clientGroupChannel.createMessage(remoteID,
                                                                               TCMessageType.KEYS_FOR_ORPHANED_VALUES_MESSAGE);
  }
  
  public LockStatisticsResponseMessage newLockStatisticsResponseMessage(NodeID remoteID) {
    return (LockStatisticsResponseMessage)this.clientGroupChannel
        .createMessage(remoteID, TCMessageType.LOCK_STATISTICS_RESPONSE_MESSAGE);
  }
  
  public SearchQueryRequestMessage newSearchQueryRequestMessage(NodeID remoteID) {
    return (SearchQueryRequestMessage)this.clientGroupChannel.createMessage(remoteID,
                                                                            TCMessageType.SEARCH_QUERY_REQUEST_MESSAGE);
  }
  
  public ServerMapRequestMessage newServerMapRequestMessage(NodeID remoteID, ServerMapRequestType type) {
    // Each request kind maps to its own message type, though all three are returned as
    // ServerMapRequestMessage.
    switch(type) {
      // A size request maps to the get-all-size message type.
      case GET_SIZE:
        return (ServerMapRequestMessage)this.clientGroupChannel
            .createMessage(remoteID, TCMessageType.GET_ALL_SIZE_SERVER_MAP_REQUEST_MESSAGE);
      case GET_VALUE_FOR_KEY:
        return (ServerMapRequestMessage)this.clientGroupChannel
            .createMessage(remoteID, TCMessageType.GET_VALUE_SERVER_MAP_REQUEST_MESSAGE);
      // A request for all keys maps to the get-all-keys message type.
      case GET_ALL_KEYS:
        return (ServerMapRequestMessage)this.clientGroupChannel
            .createMessage(remoteID, TCMessageType.GET_ALL_KEYS_SERVER_MAP_REQUEST_MESSAGE);
      default:
        // Any other kind, including one added later without a case here, fails at once instead of
        // sending the wrong message.
        throw new AssertionError("Wrong Type : " + type);
    }
  }
  
  public RegisterServerEventListenerMessage newRegisterServerEventListenerMessage(NodeID remoteID) {
    // Listener registration is addressed to one node, so each group is registered separately.
    return (RegisterServerEventListenerMessage)this.clientGroupChannel
        .createMessage(remoteID, TCMessageType.REGISTER_SERVER_EVENT_LISTENER_MESSAGE);
  }

  public UnregisterServerEventListenerMessage newUnregisterServerEventListenerMessage(NodeID remoteID) {
    return (UnregisterServerEventListenerMessage)this.clientGroupChannel
        .createMessage(remoteID, TCMessageType.UNREGISTER_SERVER_EVENT_LISTENER_MESSAGE);
  }

}
