// Stand-in for the client core's RemoteObjectManager.
package com.tc.object;

import com.tc.abortable.AbortedOperationException;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.object.dna.api.DNA;
import com.tc.object.handshakemanager.ClientHandshakeCallback;
import com.tc.object.session.SessionID;

import java.util.Collection;
import java.util.Set;

public interface RemoteObjectManager extends ClientHandshakeCallback {
  void addAllObjects(SessionID sessionID, long batchID, Collection dnas, NodeID nodeID);

  void addObject(DNA dna);

  void cleanOutObject(DNA dna);

  void addRoot(String name, ObjectID id, NodeID nodeID);

  void objectsNotFoundFor(SessionID sessionID, long batchID, Set missingObjectIDs, NodeID nodeID);

  void removed(ObjectID id);

  void preFetchObject(ObjectID id) throws AbortedOperationException;

  DNA retrieve(ObjectID id) throws AbortedOperationException;

  DNA retrieve(ObjectID id, int depth) throws AbortedOperationException;

  ObjectID retrieveRootID(String name, GroupID gid);

  DNA retrieveWithParentContext(ObjectID id, ObjectID parentContext) throws AbortedOperationException;

  void clear(GroupID gid);

  boolean isInDNACache(ObjectID id);
}
