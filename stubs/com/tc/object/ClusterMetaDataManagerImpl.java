// Stand-in for the client core's cluster metadata manager of one server group.
package com.tc.object;

import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.object.bytecode.TCServerMap;
import com.tc.object.dna.api.DNAEncoding;
import com.tc.object.handshakemanager.ClientHandshakeCallback;
import com.tc.object.locks.ThreadID;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.msg.KeysForOrphanedValuesMessage;
import com.tc.object.msg.KeysForOrphanedValuesMessageFactory;
import com.tc.object.msg.NodeMetaDataMessage;
import com.tc.object.msg.NodeMetaDataMessageFactory;
import com.tc.object.msg.NodesWithKeysMessage;
import com.tc.object.msg.NodesWithKeysMessageFactory;
import com.tc.object.msg.NodesWithObjectsMessage;
import com.tc.object.msg.NodesWithObjectsMessageFactory;
import com.tc.util.runtime.ThreadIDManager;
import com.tcclient.cluster.DsoNodeInternal;
import com.tcclient.cluster.DsoNodeMetaData;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ClusterMetaDataManagerImpl implements ClientHandshakeCallback {
  private final GroupID groupID;
  private final ThreadIDManager threadIDManager;
  private final NodesWithObjectsMessageFactory nwoFactory;
  private final NodeMetaDataMessageFactory nmdmFactory;
  private final NodesWithKeysMessageFactory nwkmFactory;
  private final Map<ThreadID, Object> responses = new HashMap<ThreadID, Object>();

  public ClusterMetaDataManagerImpl(GroupID groupID, DNAEncoding encoding, ThreadIDManager threadIDManager,
      NodesWithObjectsMessageFactory nwoFactory, KeysForOrphanedValuesMessageFactory kfovFactory,
      NodeMetaDataMessageFactory nmdmFactory, NodesWithKeysMessageFactory nwkmFactory) {
    this.groupID = groupID;
    this.threadIDManager = threadIDManager;
    this.nwoFactory = nwoFactory;
    this.nmdmFactory = nmdmFactory;
    this.nwkmFactory = nwkmFactory;
  }

  public Set<NodeID> getNodesWithObject(ObjectID id) {
    return getNodesWithObjects(Collections.singleton(id)).get(id);
  }

  public synchronized Map<ObjectID, Set<NodeID>> getNodesWithObjects(Collection<ObjectID> ids) {
    ThreadID thread = threadIDManager.getThreadID();
    NodesWithObjectsMessage message = nwoFactory.newNodesWithObjectsMessage(groupID);
    message.initialize(thread, ids);
    message.send();
    return (Map<ObjectID, Set<NodeID>>) waitForResponse(thread);
  }

  public synchronized DsoNodeMetaData retrieveMetaDataForDsoNode(DsoNodeInternal node) {
    ThreadID thread = threadIDManager.getThreadID();
    NodeMetaDataMessage message = nmdmFactory.newNodeMetaDataMessage();
    message.initialize(thread, node.getNodeID());
    message.send();
    return (DsoNodeMetaData) waitForResponse(thread);
  }

  public synchronized Set<ObjectID> sendKeysForOrphanedValuesMessageAndWait(KeysForOrphanedValuesMessage message) {
    ThreadID thread = threadIDManager.getThreadID();
    message.setThreadID(thread);
    message.send();
    return (Set<ObjectID>) waitForResponse(thread);
  }

  public synchronized <K> Map<K, Set<NodeID>> getNodesWithKeys(TCServerMap tcMap, Collection<? extends K> keys) {
    ThreadID thread = threadIDManager.getThreadID();
    NodesWithKeysMessage message = nwkmFactory.newNodesWithKeysMessage(groupID);
    message.initialize(thread, tcMap.__tc_managed().getObjectID(), keys);
    message.send();
    return (Map<K, Set<NodeID>>) waitForResponse(thread);
  }

  public synchronized void setResponse(ThreadID threadID, Object response) {
    responses.put(threadID, response);
    notifyAll();
  }

  private Object waitForResponse(ThreadID thread) {
    while (!responses.containsKey(thread)) {
      try {
        wait();
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
    return responses.remove(thread);
  }

  public void cleanup() {
    //
  }

  public void initializeHandshake(NodeID thisNode, NodeID remoteNode, ClientHandshakeMessage handshakeMessage) {
    //
  }

  public void pause(NodeID remoteNode, int disconnected) {
    //
  }

  public void unpause(NodeID remoteNode, int disconnected) {
    //
  }

  public void shutdown(boolean fromShutdownHook) {
    //
  }
}
