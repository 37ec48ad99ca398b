/*
 * Presents one RemoteObjectManager over several server groups by holding a RemoteObjectManagerImpl
 * per group and routing each call to the right one. Calls keyed by an object route by the group
 * number inside its ObjectID, while calls that carry a NodeID cast it to GroupID and route by
 * that. Handshake, pause, unpause, shutdown and cleanup go through GroupAwareManagerWrapper, which
 * either broadcasts to all managers or picks one group's manager.
 */
package com.tc.object;

import com.tc.abortable.AbortableOperationManager;
import com.tc.abortable.AbortedOperationException;
import com.tc.logging.TCLogger;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.OrderedGroupIDs;
import com.tc.object.dna.api.DNA;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.msg.RequestManagedObjectMessageFactory;
import com.tc.object.msg.RequestRootMessageFactory;
import com.tc.object.session.SessionID;
import com.tc.object.session.SessionManager;
import com.tc.text.PrettyPrintable;
import com.tc.text.PrettyPrinter;
import com.tc.util.concurrent.TaskRunner;

import java.util.Collection;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class RemoteObjectManagerGroupImpl implements RemoteObjectManager, PrettyPrintable {

  /**
   * Kept as passed in; it is read only in the constructor to enumerate the groups.
   */
  private final OrderedGroupIDs                               groupIDs;
  private final GroupAwareManagerWrapper<RemoteObjectManager> wrapper;

  public RemoteObjectManagerGroupImpl(OrderedGroupIDs groupIDs, GroupID coordinatorGroupID, TCLogger logger,
                                      final RequestRootMessageFactory requestRootMessageFactory,
                                      final RequestManagedObjectMessageFactory requestManagedObjectMessageFactory,
                                      final int faultCount, final SessionManager sessionManager,
                                      final AbortableOperationManager abortableOperationManager,
                                      final TaskRunner taskRunner) {
    this.groupIDs = groupIDs;
    // Each group gets its own manager, and all of them share the same message factories, fault
    // count, session manager, abort manager and task runner.
    final SortedMap<GroupID, RemoteObjectManager> objectManagers = new TreeMap<GroupID, RemoteObjectManager>();
    for (int i = 0; i < this.groupIDs.length(); i++) {
      objectManagers.put(this.groupIDs.getGroup(i),
                         new RemoteObjectManagerImpl(this.groupIDs.getGroup(i), logger, requestRootMessageFactory,
                                                     requestManagedObjectMessageFactory, faultCount, sessionManager,
                                                     abortableOperationManager, taskRunner));
    }
    wrapper = new GroupAwareManagerWrapper<RemoteObjectManager>(RemoteObjectManager.class, objectManagers);
  }

  public void cleanup() {
    wrapper.cleanup();
  }

  private RemoteObjectManager getRemoteObjectManager(final GroupID groupId) {
    return wrapper.getManager(groupId);
  }

  /**
   * The routing key comes from the group number embedded in the ObjectID, so no lookup table is
   * needed.
   */
  private GroupID getGroupID(final ObjectID id) {
    return new GroupID(id.getGroupID());
  }

  /**
   * DNA batches are routed by the node that sent them rather than by their object IDs; nodeID must
   * be a GroupID or the cast fails.
   */
  public void addAllObjects(final SessionID sessionID, final long batchID, final Collection dnas, NodeID nodeID) {
    getRemoteObjectManager((GroupID) nodeID).addAllObjects(sessionID, batchID, dnas, nodeID);
  }

  /**
   * Single-object calls like this one route by the group of the DNA's own ObjectID.
   */
  public void addObject(DNA dna) {
    getRemoteObjectManager(getGroupID(dna.getObjectID())).addObject(dna);
  }

  public void cleanOutObject(final DNA dna) {
    getRemoteObjectManager(getGroupID(dna.getObjectID())).cleanOutObject(dna);
  }

  public void addRoot(String name, ObjectID id, NodeID nodeID) {
    getRemoteObjectManager((GroupID) nodeID).addRoot(name, id, nodeID);
  }

  public void objectsNotFoundFor(final SessionID sessionID, final long batchID, final Set missingObjectIDs,
                                 NodeID nodeID) {
    getRemoteObjectManager((GroupID) nodeID).objectsNotFoundFor(sessionID, batchID, missingObjectIDs, nodeID);
  }

  public void removed(ObjectID id) {
    GroupID gid = getGroupID(id);
    getRemoteObjectManager(gid).removed(id);
  }

  public void preFetchObject(ObjectID id) throws AbortedOperationException {
    GroupID gid = getGroupID(id);
    getRemoteObjectManager(gid).preFetchObject(id);
  }

  public DNA retrieve(ObjectID id) throws AbortedOperationException {
    GroupID gid = getGroupID(id);
    return getRemoteObjectManager(gid).retrieve(id);
  }

  public DNA retrieve(ObjectID id, int depth) throws AbortedOperationException {
    GroupID gid = getGroupID(id);
    return getRemoteObjectManager(gid).retrieve(id, depth);
  }

  /**
   * The caller names the group, so the same root name is looked up against the chosen group's
   * manager only.
   */
  public ObjectID retrieveRootID(String name, GroupID gid) {
    return getRemoteObjectManager(gid).retrieveRootID(name, gid);
  }

  /**
   * Routing always follows the child id's group; the parent context matters only when both IDs
   * fall in the same group.
   */
  public DNA retrieveWithParentContext(ObjectID id, ObjectID parentContext) throws AbortedOperationException {
    GroupID gidChild = getGroupID(id);
    GroupID gidParent = getGroupID(parentContext);

    if (gidParent.equals(gidChild)) {
      // parentContext also belongs to same group as id hence honouring context here
      return getRemoteObjectManager(gidChild).retrieveWithParentContext(id, parentContext);
    } else {
      // asking for cross group context -- go with default lookupstrategy for id
      return getRemoteObjectManager(gidChild).retrieve(id);
    }
  }

  /**
   * ALL_GROUPS is forwarded as-is to every manager, so each one clears everything; a specific gid
   * reaches only its own manager.
   */
  public void clear(GroupID gid) {
    if (GroupID.ALL_GROUPS.equals(gid)) {
      for (RemoteObjectManager manager : wrapper.getManagers()) {
        manager.clear(GroupID.ALL_GROUPS);
      }
    } else {
      RemoteObjectManager manager = getRemoteObjectManager(gid);
      manager.clear(gid);
    }
  }

  public boolean isInDNACache(ObjectID id) {
    GroupID gid = getGroupID(id);
    return getRemoteObjectManager(gid).isInDNACache(id);
  }

  /**
   * Delegated to the wrapper, which rejects ALL_GROUPS for handshakes but broadcasts it for pause
   * and unpause.
   */
  @Override
  public void initializeHandshake(NodeID thisNode, NodeID remoteNode, ClientHandshakeMessage handshakeMessage) {
    wrapper.initializeHandshake(thisNode, remoteNode, handshakeMessage);
  }

  @Override
  public void pause(NodeID remoteNode, int disconnected) {
    wrapper.pause(remoteNode, disconnected);
  }

  @Override
  public void unpause(NodeID remoteNode, int disconnected) {
    wrapper.unpause(remoteNode, disconnected);
  }

  @Override
  public void shutdown(boolean fromShutdownHook) {
    wrapper.shutdown(fromShutdownHook);
  }

  /**
   * Prints one indented entry per group manager, in the wrapper's sorted group order.
   */
  public PrettyPrinter prettyPrint(PrettyPrinter out) {
    final RemoteObjectManager[] managers = wrapper.getManagers();
    for (RemoteObjectManager manager : managers) {
      out.duplicateAndIndent().print("RemoteObjectManager ").visit(manager).flush();
    }
    return out;
  }

}
