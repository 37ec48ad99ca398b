// Stand-in for the client core's ClientLockManager.
package com.tc.object.locks;

import com.tc.abortable.AbortedOperationException;
import com.tc.net.NodeID;
import com.tc.object.handshakemanager.ClientHandshakeCallback;

public interface ClientLockManager extends ClientHandshakeCallback {
  void lock(LockID lock);

  void unlock(LockID lock) throws AbortedOperationException;

  void awardLock(NodeID node, LockID lock, ThreadID thread);
}
