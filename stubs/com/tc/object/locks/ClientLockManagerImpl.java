// Stand-in for the client core's lock manager of one server group.
package com.tc.object.locks;

import com.tc.abortable.AbortableOperationManager;
import com.tc.abortable.AbortedOperationException;
import com.tc.logging.TCLogger;
import com.tc.management.ClientLockStatManager;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.object.gtx.ClientGlobalTransactionManager;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.msg.LockRequestMessage;
import com.tc.object.msg.LockRequestMessageFactory;
import com.tc.object.session.SessionManager;
import com.tc.util.concurrent.TaskRunner;
import com.tc.util.runtime.ThreadIDManager;

import java.util.HashMap;
import java.util.Map;

public class ClientLockManagerImpl implements ClientLockManager {
  private final GroupID groupID;
  private final LockRequestMessageFactory messageFactory;
  private final ThreadIDManager threadManager;
  private final ClientGlobalTransactionManager clientTxnManager;
  private final Map<LockID, ThreadID> held = new HashMap<LockID, ThreadID>();

  public ClientLockManagerImpl(GroupID groupID, TCLogger logger, SessionManager sessionManager,
      LockRequestMessageFactory messageFactory, ThreadIDManager threadManager,
      ClientGlobalTransactionManager clientTxnManager, ClientLockManagerConfig config,
      ClientLockStatManager statManager, AbortableOperationManager abortableOperationManager, TaskRunner taskRunner) {
    this.groupID = groupID;
    this.messageFactory = messageFactory;
    this.threadManager = threadManager;
    this.clientTxnManager = clientTxnManager;
  }

  /**
   * Waits until the server group awards the lock to this thread.
   */
  public void lock(LockID lock) {
    ThreadID thread = threadManager.getThreadID();
    send(lock, thread, false);
    synchronized (this) {
      while (!thread.equals(held.get(lock))) {
        try {
          wait();
        } catch (InterruptedException e) {
          throw new IllegalStateException(e);
        }
      }
    }
  }

  public void unlock(LockID lock) throws AbortedOperationException {
    clientTxnManager.flush(lock);
    ThreadID thread = threadManager.getThreadID();
    synchronized (this) {
      held.remove(lock);
    }
    send(lock, thread, true);
  }

  public synchronized void awardLock(NodeID node, LockID lock, ThreadID thread) {
    held.put(lock, thread);
    notifyAll();
  }

  private void send(LockID lock, ThreadID thread, boolean unlock) {
    LockRequestMessage message = messageFactory.newLockRequestMessage(groupID);
    message.initialize(lock, thread, unlock);
    message.send();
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
