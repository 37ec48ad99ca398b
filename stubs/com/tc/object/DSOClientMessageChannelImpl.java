// Stand-in for the client core's message channel to one server group.
package com.tc.object;

import com.tc.net.ClientID;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.protocol.tcm.ClientMessageChannel;
import com.tc.net.protocol.tcm.TCMessageType;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.msg.ClientHandshakeMessageFactory;
import com.tc.object.msg.CommitTransactionMessage;
import com.tc.object.msg.CommitTransactionMessageFactory;
import com.tc.object.msg.KeysForOrphanedValuesMessage;
import com.tc.object.msg.KeysForOrphanedValuesMessageFactory;
import com.tc.object.msg.LockRequestMessage;
import com.tc.object.msg.LockRequestMessageFactory;
import com.tc.object.msg.NodeMetaDataMessage;
import com.tc.object.msg.NodeMetaDataMessageFactory;
import com.tc.object.msg.NodesWithKeysMessage;
import com.tc.object.msg.NodesWithKeysMessageFactory;
import com.tc.object.msg.NodesWithObjectsMessage;
import com.tc.object.msg.NodesWithObjectsMessageFactory;
import com.tc.object.msg.RegisterServerEventListenerMessage;
import com.tc.object.msg.RequestManagedObjectMessage;
import com.tc.object.msg.RequestManagedObjectMessageFactory;
import com.tc.object.msg.RequestRootMessage;
import com.tc.object.msg.RequestRootMessageFactory;
import com.tc.object.msg.SearchQueryRequestMessage;
import com.tc.object.msg.SearchRequestMessageFactory;
import com.tc.object.msg.ServerEventListenerMessageFactory;
import com.tc.object.msg.ServerMapMessageFactory;
import com.tc.object.msg.ServerMapRequestMessage;
import com.tc.object.msg.UnregisterServerEventListenerMessage;
import com.tc.object.net.DSOClientMessageChannel;

public class DSOClientMessageChannelImpl implements DSOClientMessageChannel, ClientIDProvider,
    ClientHandshakeMessageFactory, CommitTransactionMessageFactory, RequestRootMessageFactory,
    RequestManagedObjectMessageFactory, ServerMapMessageFactory, SearchRequestMessageFactory,
    ServerEventListenerMessageFactory, LockRequestMessageFactory, NodesWithObjectsMessageFactory,
    KeysForOrphanedValuesMessageFactory, NodeMetaDataMessageFactory, NodesWithKeysMessageFactory {

  private static final TCMessageType[] SERVER_MAP_MESSAGE_TYPES = { TCMessageType.GET_VALUE_SERVER_MAP_REQUEST_MESSAGE,
      TCMessageType.GET_ALL_SIZE_SERVER_MAP_REQUEST_MESSAGE, TCMessageType.GET_ALL_KEYS_SERVER_MAP_REQUEST_MESSAGE };

  private final ClientMessageChannel channel;
  private final GroupID[] groupIDs;

  public DSOClientMessageChannelImpl(ClientMessageChannel channel, GroupID[] groupIDs) {
    this.channel = channel;
    this.groupIDs = groupIDs;
  }

  public ClientMessageChannel channel() {
    return channel;
  }

  public GroupID[] getGroupIDs() {
    return groupIDs;
  }

  public ClientID getClientID() {
    return channel.getClientID();
  }

  public ClientHandshakeMessage newClientHandshakeMessage(NodeID remoteNode, String clientVersion,
      boolean isEnterpriseClient) {
    ClientHandshakeMessage rv = (ClientHandshakeMessage) channel.createMessage(TCMessageType.CLIENT_HANDSHAKE_MESSAGE);
    rv.setClientVersion(clientVersion);
    rv.setEnterpriseClient(isEnterpriseClient);
    return rv;
  }

  public CommitTransactionMessage newCommitTransactionMessage(NodeID remoteNode) {
    return (CommitTransactionMessage) channel.createMessage(TCMessageType.COMMIT_TRANSACTION_MESSAGE);
  }

  public RequestRootMessage newRequestRootMessage(NodeID remoteNode) {
    return (RequestRootMessage) channel.createMessage(TCMessageType.REQUEST_ROOT_MESSAGE);
  }

  public RequestManagedObjectMessage newRequestManagedObjectMessage(NodeID remoteNode) {
    return (RequestManagedObjectMessage) channel.createMessage(TCMessageType.REQUEST_MANAGED_OBJECT_MESSAGE);
  }

  public ServerMapRequestMessage newServerMapRequestMessage(NodeID remoteNode, ServerMapRequestType type) {
    return (ServerMapRequestMessage) channel.createMessage(SERVER_MAP_MESSAGE_TYPES[type.ordinal()]);
  }

  public SearchQueryRequestMessage newSearchQueryRequestMessage(NodeID remoteNode) {
    return (SearchQueryRequestMessage) channel.createMessage(TCMessageType.SEARCH_QUERY_REQUEST_MESSAGE);
  }

  public RegisterServerEventListenerMessage newRegisterServerEventListenerMessage(NodeID remoteNode) {
    return (RegisterServerEventListenerMessage) channel.createMessage(
        TCMessageType.REGISTER_SERVER_EVENT_LISTENER_MESSAGE);
  }

  public UnregisterServerEventListenerMessage newUnregisterServerEventListenerMessage(NodeID remoteNode) {
    return (UnregisterServerEventListenerMessage) channel.createMessage(
        TCMessageType.UNREGISTER_SERVER_EVENT_LISTENER_MESSAGE);
  }

  public LockRequestMessage newLockRequestMessage(NodeID remoteNode) {
    return (LockRequestMessage) channel.createMessage(TCMessageType.LOCK_REQUEST_MESSAGE);
  }

  public NodesWithObjectsMessage newNodesWithObjectsMessage(NodeID remoteNode) {
    return (NodesWithObjectsMessage) channel.createMessage(TCMessageType.NODES_WITH_OBJECTS_MESSAGE);
  }

  public KeysForOrphanedValuesMessage newKeysForOrphanedValuesMessage(NodeID remoteNode) {
    return (KeysForOrphanedValuesMessage) channel.createMessage(TCMessageType.KEYS_FOR_ORPHANED_VALUES_MESSAGE);
  }

  public NodeMetaDataMessage newNodeMetaDataMessage() {
    return (NodeMetaDataMessage) channel.createMessage(TCMessageType.NODE_META_DATA_MESSAGE);
  }

  public NodesWithKeysMessage newNodesWithKeysMessage(NodeID remoteNode) {
    return (NodesWithKeysMessage) channel.createMessage(TCMessageType.NODES_WITH_KEYS_MESSAGE);
  }

  public ClientIDProvider getClientIDProvider() {
    return this;
  }

  public ClientHandshakeMessageFactory getClientHandshakeMessageFactory() {
    return this;
  }

  public CommitTransactionMessageFactory getCommitTransactionMessageFactory() {
    return this;
  }

  public RequestRootMessageFactory getRequestRootMessageFactory() {
    return this;
  }

  public RequestManagedObjectMessageFactory getRequestManagedObjectMessageFactory() {
    return this;
  }

  public ServerMapMessageFactory getServerMapMessageFactory() {
    return this;
  }

  public SearchRequestMessageFactory getSearchRequestMessageFactory() {
    return this;
  }

  public ServerEventListenerMessageFactory getServerEventListenerMessageFactory() {
    return this;
  }

  public LockRequestMessageFactory getLockRequestMessageFactory() {
    return this;
  }

  public NodesWithObjectsMessageFactory getNodesWithObjectsMessageFactory() {
    return this;
  }

  public KeysForOrphanedValuesMessageFactory getKeysForOrphanedValuesMessageFactory() {
    return this;
  }

  public NodeMetaDataMessageFactory getNodeMetaDataMessageFactory() {
    return this;
  }

  public NodesWithKeysMessageFactory getNodesWithKeysMessageFactory() {
    return this;
  }
}
