// Stand-in for the client core's server map requests to one server group.
package com.tc.object;

import com.tc.abortable.AbortableOperationManager;
import com.tc.exception.TCObjectNotFoundException;
import com.tc.invalidation.Invalidations;
import com.tc.logging.TCLogger;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.object.locks.LockID;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.msg.ServerMapMessageFactory;
import com.tc.object.msg.ServerMapRequestMessage;
import com.tc.object.servermap.localcache.L1ServerMapLocalCacheManager;
import com.tc.object.session.SessionID;
import com.tc.object.session.SessionManager;
import com.tc.util.concurrent.TaskRunner;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RemoteServerMapManagerImpl implements RemoteServerMapManager {
  private final GroupID groupID;
  private final ServerMapMessageFactory serverMapMessageFactory;
  private final Map<ServerMapRequestID, AbstractServerMapRequestContext> outstanding = new HashMap<ServerMapRequestID, AbstractServerMapRequestContext>();
  private long requestID;

  public RemoteServerMapManagerImpl(GroupID groupID, TCLogger logger, RemoteObjectManager remoteObjectManager,
      ServerMapMessageFactory serverMapMessageFactory, SessionManager sessionManager,
      L1ServerMapLocalCacheManager globalLocalCacheManager, AbortableOperationManager abortableOperationManager,
      TaskRunner taskRunner) {
    this.groupID = groupID;
    this.serverMapMessageFactory = serverMapMessageFactory;
  }

  /**
   * One request out to the server group; answered with its result, or with null when a map is not
   * found.
   */
  static class AbstractServerMapRequestContext {
    private final Collection<ObjectID> mapIDs;
    private Object result;
    private boolean answered;

    AbstractServerMapRequestContext(Collection<ObjectID> mapIDs) {
      this.mapIDs = mapIDs;
    }
  }

  private AbstractServerMapRequestContext send(ServerMapRequestType type, Collection<ObjectID> mapIDs,
      Collection<Object> keys) {
    ServerMapRequestID id = new ServerMapRequestID(++requestID);
    AbstractServerMapRequestContext context = new AbstractServerMapRequestContext(mapIDs);
    outstanding.put(id, context);
    ServerMapRequestMessage message = serverMapMessageFactory.newServerMapRequestMessage(groupID, type);
    message.initialize(id, mapIDs, keys);
    message.send();
    return context;
  }

  private Object waitForResult(AbstractServerMapRequestContext context) {
    while (!context.answered) {
      try {
        wait();
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
    if (context.result == null) { throw new TCObjectNotFoundException("Server map in " + context.mapIDs
        + " not found in " + groupID); }
    return context.result;
  }

  private synchronized void answer(ServerMapRequestID id, Object result) {
    AbstractServerMapRequestContext context = outstanding.remove(id);
    if (context != null) {
      context.result = result;
      context.answered = true;
      notifyAll();
    }
  }

  public void addResponseForKeyValueMapping(SessionID localSessionID, ObjectID mapID,
      Collection<ServerMapGetValueResponse> responses, NodeID nodeID) {
    for (ServerMapGetValueResponse response : responses) {
      answer(response.getRequestID(), response.getValues());
    }
  }

  public void addResponseForGetAllSize(SessionID localSessionID, GroupID gid, ServerMapRequestID id, Long size,
      NodeID sourceNodeID) {
    answer(id, size);
  }

  public void addResponseForGetAllKeys(SessionID localSessionID, ObjectID mapID, ServerMapRequestID id, Set keys,
      NodeID sourceNodeID) {
    answer(id, keys);
  }

  public void objectNotFoundFor(SessionID sessionID, ObjectID mapID, ServerMapRequestID id, NodeID nodeID) {
    answer(id, null);
  }

  public synchronized Object getMappingForKey(ObjectID mapID, Object portableKey) {
    Map values = (Map) waitForResult(send(ServerMapRequestType.GET_VALUE_FOR_KEY, Collections.singleton(mapID),
        Collections.singleton(portableKey)));
    return values.get(portableKey);
  }

  /**
   * Sends one get request per map without waiting, so the caller can wait for all of them later.
   */
  public synchronized Set<AbstractServerMapRequestContext> sendRequestForAllKeys(Map<ObjectID,
      Set<Object>> mapIdToKeysMap) {
    Set<AbstractServerMapRequestContext> contexts = new HashSet<AbstractServerMapRequestContext>();
    for (Map.Entry<ObjectID, Set<Object>> entry : mapIdToKeysMap.entrySet()) {
      contexts.add(send(ServerMapRequestType.GET_VALUE_FOR_KEY, Collections.singleton(entry.getKey()),
          entry.getValue()));
    }
    return contexts;
  }

  public synchronized void waitForResults(Set<AbstractServerMapRequestContext> contextsToWaitFor, Map<Object,
      Object> rv) {
    for (AbstractServerMapRequestContext context : contextsToWaitFor) {
      rv.putAll((Map) waitForResult(context));
    }
  }

  public void getMappingForAllKeys(Map<ObjectID, Set<Object>> mapIdToKeysMap, Map<Object, Object> rv) {
    waitForResults(sendRequestForAllKeys(mapIdToKeysMap), rv);
  }

  public synchronized Set getAllKeys(ObjectID mapID) {
    return (Set) waitForResult(send(ServerMapRequestType.GET_ALL_KEYS, Collections.singleton(mapID), null));
  }

  public synchronized long getAllSize(ObjectID[] mapIDs) {
    return (Long) waitForResult(send(ServerMapRequestType.GET_SIZE, Arrays.asList(mapIDs), null));
  }

  public void processInvalidations(Invalidations invalidations) {
    //
  }

  public void preTransactionFlush(LockID lockID) {
    //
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
