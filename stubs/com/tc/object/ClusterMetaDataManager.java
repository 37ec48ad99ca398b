// Stand-in for the client core's ClusterMetaDataManager.
package com.tc.object;

import com.tc.net.NodeID;
import com.tc.object.bytecode.TCMap;
import com.tc.object.bytecode.TCServerMap;
import com.tc.object.handshakemanager.ClientHandshakeCallback;
import com.tc.object.locks.ThreadID;
import com.tcclient.cluster.DsoNodeInternal;
import com.tcclient.cluster.DsoNodeMetaData;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface ClusterMetaDataManager extends ClientHandshakeCallback {
  Set<NodeID> getNodesWithObject(ObjectID id);

  Map<ObjectID, Set<NodeID>> getNodesWithObjects(Collection<ObjectID> ids);

  DsoNodeMetaData retrieveMetaDataForDsoNode(DsoNodeInternal node);

  Set<?> getKeysForOrphanedValues(TCMap tcMap);

  void setResponse(ThreadID threadID, Object response);

  <K> Map<K, Set<NodeID>> getNodesWithKeys(TCMap tcMap, Collection<? extends K> keys);

  <K> Map<K, Set<NodeID>> getNodesWithKeys(TCServerMap tcMap, Collection<? extends K> keys);
}
