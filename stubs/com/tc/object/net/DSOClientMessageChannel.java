// Stand-in for the client core's DSOClientMessageChannel.
package com.tc.object.net;

import com.tc.net.GroupID;
import com.tc.net.protocol.tcm.ClientMessageChannel;
import com.tc.object.ClientIDProvider;
import com.tc.object.msg.ClientHandshakeMessageFactory;
import com.tc.object.msg.CommitTransactionMessageFactory;
import com.tc.object.msg.KeysForOrphanedValuesMessageFactory;
import com.tc.object.msg.LockRequestMessageFactory;
import com.tc.object.msg.NodeMetaDataMessageFactory;
import com.tc.object.msg.NodesWithKeysMessageFactory;
import com.tc.object.msg.NodesWithObjectsMessageFactory;
import com.tc.object.msg.RequestManagedObjectMessageFactory;
import com.tc.object.msg.RequestRootMessageFactory;
import com.tc.object.msg.SearchRequestMessageFactory;
import com.tc.object.msg.ServerEventListenerMessageFactory;
import com.tc.object.msg.ServerMapMessageFactory;

public interface DSOClientMessageChannel {
  ClientMessageChannel channel();

  GroupID[] getGroupIDs();

  ClientIDProvider getClientIDProvider();

  ClientHandshakeMessageFactory getClientHandshakeMessageFactory();

  CommitTransactionMessageFactory getCommitTransactionMessageFactory();

  RequestRootMessageFactory getRequestRootMessageFactory();

  RequestManagedObjectMessageFactory getRequestManagedObjectMessageFactory();

  ServerMapMessageFactory getServerMapMessageFactory();

  SearchRequestMessageFactory getSearchRequestMessageFactory();

  ServerEventListenerMessageFactory getServerEventListenerMessageFactory();

  LockRequestMessageFactory getLockRequestMessageFactory();

  NodesWithObjectsMessageFactory getNodesWithObjectsMessageFactory();

  KeysForOrphanedValuesMessageFactory getKeysForOrphanedValuesMessageFactory();

  NodeMetaDataMessageFactory getNodeMetaDataMessageFactory();

  NodesWithKeysMessageFactory getNodesWithKeysMessageFactory();
}
