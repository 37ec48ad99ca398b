/*
 * Builds one ClientLockManagerImpl per server group, all sharing the logger, session manager,
 * message factory, transaction manager and other collaborators, and hands the map to a
 * GroupAwareManagerWrapper. Lock and unlock choose a manager by the group the distribution
 * strategy hashes the lock to; awards choose one by the group that sent them. Handshake and
 * lifecycle calls go to the wrapper. The strategy and the groups argument must cover the same
 * group ids, since lookups use the strategy's answer.
 */
package com.tc.object.locks;

import com.tc.abortable.AbortableOperationManager;
import com.tc.abortable.AbortedOperationException;
import com.tc.logging.TCLogger;
import com.tc.management.ClientLockStatManager;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.OrderedGroupIDs;
import com.tc.object.ClientIDProvider;
import com.tc.object.GroupAwareManagerWrapper;
import com.tc.object.gtx.ClientGlobalTransactionManager;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.msg.LockRequestMessageFactory;
import com.tc.object.session.SessionManager;
import com.tc.util.concurrent.TaskRunner;
import com.tc.util.runtime.ThreadIDManager;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * One lock manager per server group; each lock call goes to the manager of the lock's group, and
 * an award to the manager of the group it came from.
 */
public class ClientLockManagerGroupImpl implements ClientLockManager {

  private final EnterpriseLockDistributionStrategy lockDistribution;
  private final GroupAwareManagerWrapper<ClientLockManager> wrapper;

  public ClientLockManagerGroupImpl(TCLogger logger, ClientIDProvider clientIdProvider, OrderedGroupIDs groups,
                                    EnterpriseLockDistributionStrategy lockDistribution,
                                    SessionManager sessionManager, ThreadIDManager threadManager,
                                    LockRequestMessageFactory messageFactory,
                                    ClientGlobalTransactionManager clientTxnManager, ClientLockManagerConfig config,
                                    ClientLockStatManager statManager,
                                    AbortableOperationManager abortableOperationManager, TaskRunner taskRunner) {
    this.lockDistribution = lockDistribution;
    // TreeMap keys the managers by GroupID's natural ordering.
    SortedMap<GroupID, ClientLockManager> managers = new TreeMap<GroupID, ClientLockManager>();
    for (GroupID gid : groups.getGroupIDs()) {
      // Each manager is given its own group id, so the requests it makes belong to that group.
      managers.put(gid, new ClientLockManagerImpl(gid, logger, sessionManager, messageFactory, threadManager,
                                                  clientTxnManager, config, statManager, abortableOperationManager,
                                                  taskRunner));
    }
    this.wrapper = new GroupAwareManagerWrapper<ClientLockManager>(ClientLockManager.class, managers);
  }

  private ClientLockManager getManager(LockID lock) {
    // A lock always hashes to the same group, so its lock and unlock reach the same manager.
    return wrapper.getManager(lockDistribution.getGroupIDFor(lock));
  }

  public void lock(LockID lock) {
    getManager(lock).lock(lock);
  }

  public void unlock(LockID lock) throws AbortedOperationException {
    getManager(lock).unlock(lock);
  }

  public void awardLock(NodeID node, LockID lock, ThreadID thread) {
    // The node must be a GroupID, or the cast throws; the node itself is passed on unchanged.
    wrapper.getManager((GroupID) node).awardLock(node, lock, thread);
  }

  public void cleanup() {
    wrapper.cleanup();
  }

  public void initializeHandshake(NodeID thisNode, NodeID remoteNode, ClientHandshakeMessage handshakeMessage) {
    wrapper.initializeHandshake(thisNode, remoteNode, handshakeMessage);
  }

  public void pause(NodeID remoteNode, int disconnected) {
    // The count of groups down is passed on unchanged, so each manager gets the same figure.
    wrapper.pause(remoteNode, disconnected);
  }

  public void unpause(NodeID remoteNode, int disconnected) {
    wrapper.unpause(remoteNode, disconnected);
  }

  public void shutdown(boolean fromShutdownHook) {
    wrapper.shutdown(fromShutdownHook);
  }
}
