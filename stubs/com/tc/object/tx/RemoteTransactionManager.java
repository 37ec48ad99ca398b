// Stand-in for the client core's RemoteTransactionManager.
package com.tc.object.tx;

import com.tc.abortable.AbortedOperationException;
import com.tc.net.NodeID;
import com.tc.object.handshakemanager.ClientHandshakeCallback;
import com.tc.object.locks.LockFlushCallback;
import com.tc.object.locks.LockID;
import com.tc.object.session.SessionID;

import java.util.Set;

public interface RemoteTransactionManager extends ClientHandshakeCallback {
  void commit(ClientTransaction txn) throws AbortedOperationException;

  TransactionBuffer receivedAcknowledgement(SessionID sessionID, TransactionID txID, NodeID remoteNode);

  void preCleanup();

  void flush(LockID lockID) throws AbortedOperationException;

  void waitForServerToReceiveTxnsForThisLock(LockID lock) throws AbortedOperationException;

  void batchReceived(TxnBatchID batchId, Set<TransactionID> syncTxnSet, NodeID nid);

  boolean asyncFlush(LockID lockID, LockFlushCallback callback);

  void stop();

  void stopProcessing();

  void waitForAllCurrentTransactionsToComplete() throws AbortedOperationException;
}
