// Stand-in for the client core's object lookups in one server group.
package com.tc.object;

import com.tc.abortable.AbortableOperationManager;
import com.tc.exception.TCObjectNotFoundException;
import com.tc.logging.TCLogger;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.object.dna.api.DNA;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.msg.RequestManagedObjectMessage;
import com.tc.object.msg.RequestManagedObjectMessageFactory;
import com.tc.object.msg.RequestRootMessage;
import com.tc.object.msg.RequestRootMessageFactory;
import com.tc.object.session.SessionID;
import com.tc.object.session.SessionManager;
import com.tc.util.concurrent.TaskRunner;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RemoteObjectManagerImpl implements RemoteObjectManager {
  private final GroupID groupID;
  private final RequestRootMessageFactory rrmFactory;
  private final RequestManagedObjectMessageFactory rmomFactory;
  private final int faultCount;
  private final Map<ObjectID, DNA> dnaCache = new HashMap<ObjectID, DNA>();
  private final Set<ObjectID> missing = new HashSet<ObjectID>();
  private final Map<String, ObjectID> roots = new HashMap<String, ObjectID>();
  private long requestID;

  public RemoteObjectManagerImpl(GroupID groupID, TCLogger logger, RequestRootMessageFactory rrmFactory,
      RequestManagedObjectMessageFactory rmomFactory, int faultCount, SessionManager sessionManager,
      AbortableOperationManager abortableOperationManager, TaskRunner taskRunner) {
    this.groupID = groupID;
    this.rrmFactory = rrmFactory;
    this.rmomFactory = rmomFactory;
    this.faultCount = faultCount;
  }

  public synchronized void addAllObjects(SessionID sessionID, long batchID, Collection dnas, NodeID nodeID) {
    for (Object dna : dnas) {
      addObject((DNA) dna);
    }
  }

  public synchronized void addObject(DNA dna) {
    dnaCache.put(dna.getObjectID(), dna);
    notifyAll();
  }

  public synchronized void cleanOutObject(DNA dna) {
    dnaCache.remove(dna.getObjectID());
  }

  public synchronized void addRoot(String name, ObjectID id, NodeID nodeID) {
    roots.put(name, id);
    notifyAll();
  }

  public synchronized void objectsNotFoundFor(SessionID sessionID, long batchID, Set missingObjectIDs,
      NodeID nodeID) {
    missing.addAll(missingObjectIDs);
    notifyAll();
  }

  public synchronized void removed(ObjectID id) {
    dnaCache.remove(id);
  }

  public synchronized void preFetchObject(ObjectID id) {
    if (!dnaCache.containsKey(id)) {
      request(id, null, faultCount);
    }
  }

  public DNA retrieve(ObjectID id) {
    return retrieve(id, faultCount);
  }

  public synchronized DNA retrieve(ObjectID id, int depth) {
    return retrieve(id, null, depth);
  }

  public synchronized DNA retrieveWithParentContext(ObjectID id, ObjectID parentContext) {
    return retrieve(id, parentContext, faultCount);
  }

  /**
   * Answers from the cache, or asks the server group and waits for the object or its not-found.
   */
  private DNA retrieve(ObjectID id, ObjectID parentContext, int depth) {
    if (!dnaCache.containsKey(id)) {
      request(id, parentContext, depth);
      while (!dnaCache.containsKey(id) && !missing.contains(id)) {
        waitForAnswer();
      }
      if (missing.remove(id)) { throw new TCObjectNotFoundException(id + " not found in " + groupID); }
    }
    return dnaCache.remove(id);
  }

  private void request(ObjectID id, ObjectID parentContext, int depth) {
    missing.remove(id);
    RequestManagedObjectMessage message = rmomFactory.newRequestManagedObjectMessage(groupID);
    message.initialize(++requestID, Collections.singleton(id), parentContext, depth);
    message.send();
  }

  public synchronized ObjectID retrieveRootID(String name, GroupID gid) {
    RequestRootMessage message = rrmFactory.newRequestRootMessage(groupID);
    message.initialize(name);
    message.send();
    while (!roots.containsKey(name)) {
      waitForAnswer();
    }
    return roots.remove(name);
  }

  private void waitForAnswer() {
    try {
      wait();
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }

  public synchronized void clear(GroupID gid) {
    dnaCache.clear();
  }

  public synchronized boolean isInDNACache(ObjectID id) {
    return dnaCache.containsKey(id);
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
