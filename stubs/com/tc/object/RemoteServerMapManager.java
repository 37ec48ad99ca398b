// Stand-in for the client core's RemoteServerMapManager.
package com.tc.object;

import com.tc.abortable.AbortedOperationException;
import com.tc.invalidation.Invalidations;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.object.gtx.PreTransactionFlushCallback;
import com.tc.object.handshakemanager.ClientHandshakeCallback;
import com.tc.object.session.SessionID;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface RemoteServerMapManager extends ClientHandshakeCallback, PreTransactionFlushCallback {
  void addResponseForKeyValueMapping(SessionID localSessionID, ObjectID mapID,
      Collection<ServerMapGetValueResponse> responses, NodeID nodeID);

  void addResponseForGetAllSize(SessionID localSessionID, GroupID groupID, ServerMapRequestID requestID, Long size,
      NodeID sourceNodeID);

  void addResponseForGetAllKeys(SessionID localSessionID, ObjectID mapID, ServerMapRequestID requestID, Set keys,
      NodeID sourceNodeID);

  void objectNotFoundFor(SessionID sessionID, ObjectID mapID, ServerMapRequestID requestID, NodeID nodeID);

  Object getMappingForKey(ObjectID mapID, Object portableKey) throws AbortedOperationException;

  void getMappingForAllKeys(Map<ObjectID, Set<Object>> mapIdToKeysMap, Map<Object,
      Object> rv) throws AbortedOperationException;

  Set getAllKeys(ObjectID mapID) throws AbortedOperationException;

  long getAllSize(ObjectID[] mapIDs) throws AbortedOperationException;

  void processInvalidations(Invalidations invalidations);
}
