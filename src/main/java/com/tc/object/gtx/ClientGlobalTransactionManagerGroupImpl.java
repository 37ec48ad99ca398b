package com.tc.object.gtx;

import com.tc.abortable.AbortedOperationException;
import com.tc.net.OrderedGroupIDs;
import com.tc.object.locks.LockID;
import com.tc.object.tx.RemoteTransactionManager;

/**
 * What the lock managers need of the global transaction manager, over the group transaction
 * manager, which flushes a lock's transactions in every group.
 */
public class ClientGlobalTransactionManagerGroupImpl implements ClientGlobalTransactionManager {

  private final RemoteTransactionManager remoteTxnMgr;
  private final PreTransactionFlushCallback preTransactionFlushCallback;

  public ClientGlobalTransactionManagerGroupImpl(OrderedGroupIDs groupIDs, RemoteTransactionManager remoteTxnMgr,
                                                 PreTransactionFlushCallback preTransactionFlushCallback) {
    this.remoteTxnMgr = remoteTxnMgr;
    this.preTransactionFlushCallback = preTransactionFlushCallback;
  }

  public void flush(LockID lockID) throws AbortedOperationException {
    // The pre-flush callback always runs before the remote flush; if it throws, no flush happens.
    preTransactionFlushCallback.preTransactionFlush(lockID);
    remoteTxnMgr.flush(lockID);
  }
}
