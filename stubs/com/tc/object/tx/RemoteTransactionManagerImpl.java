// Stand-in for the client core's transaction manager of one server group.
package com.tc.object.tx;

import com.tc.abortable.AbortableOperationManager;
import com.tc.abortable.AbortedOperationException;
import com.tc.exception.PlatformRejoinException;
import com.tc.logging.TCLogger;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.object.locks.LockFlushCallback;
import com.tc.object.locks.LockID;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.net.DSOClientMessageChannel;
import com.tc.object.session.SessionID;
import com.tc.object.session.SessionManager;
import com.tc.stats.counter.sampled.derived.SampledRateCounter;
import com.tc.util.SequenceID;
import com.tc.util.concurrent.TaskRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RemoteTransactionManagerImpl implements RemoteTransactionManager {
  private final GroupID groupID;
  private final TransactionBatchFactory batchFactory;
  private final TransactionIDGenerator transactionIDGenerator;
  private final long ackOnExitTimeoutMs;
  private final AbortableOperationManager abortableOperationManager;
  private final Map<TransactionID, ClientTransaction> incomplete = new LinkedHashMap<TransactionID, ClientTransaction>();
  private final Map<TransactionID, TransactionBuffer> buffers = new HashMap<TransactionID, TransactionBuffer>();
  private final Map<ClientTransactionBatch, LockID> held = new LinkedHashMap<ClientTransactionBatch, LockID>();
  private final Map<LockID, List<LockFlushCallback>> lockFlushCallbacks = new HashMap<LockID, List<LockFlushCallback>>();
  private long sequence = 0;
  private boolean paused = false;
  private boolean rejoinInProgress = false;

  public RemoteTransactionManagerImpl(GroupID groupID, TCLogger logger, TransactionBatchFactory batchFactory,
      TransactionIDGenerator transactionIDGenerator, SessionManager sessionManager, DSOClientMessageChannel channel,
      SampledRateCounter transactionSizeCounter, SampledRateCounter transactionsPerBatchCounter,
      long ackOnExitTimeoutMs, AbortableOperationManager abortableOperationManager, TaskRunner taskRunner) {
    this.groupID = groupID;
    this.batchFactory = batchFactory;
    this.transactionIDGenerator = transactionIDGenerator;
    this.ackOnExitTimeoutMs = ackOnExitTimeoutMs;
    this.abortableOperationManager = abortableOperationManager;
  }

  public void commit(ClientTransaction txn) throws AbortedOperationException {
    throttleIfNecessary();
    commitWithoutThrottling(txn);
  }

  public void throttleIfNecessary() {
    // the stand-in keeps no limit on transactions in flight
  }

  public synchronized void commitWithoutThrottling(ClientTransaction txn) throws AbortedOperationException {
    if (abortableOperationManager.isAborted()) { throw new AbortedOperationException(); }
    if (rejoinInProgress) { throw new PlatformRejoinException(); }
    txn.setTransactionID(transactionIDGenerator.nextTransactionID());
    txn.setSequenceID(new SequenceID(++sequence));
    // Each commit takes a new batch from the factory for this one transaction and sends it at once
    // unless the group is paused. The client core's manager instead adds transactions to a current
    // batch and sends batches later, with a limit on how many are outstanding.
    ClientTransactionBatch batch = batchFactory.nextBatch(groupID);
    buffers.put(txn.getTransactionID(), batch.addTransaction(txn, txn.getSequenceID()));
    incomplete.put(txn.getTransactionID(), txn);
    if (paused) {
      held.put(batch, txn.getLockID());
    } else {
      batch.send();
    }
  }

  public synchronized TransactionBuffer receivedAcknowledgement(SessionID sessionID, TransactionID txID,
      NodeID remoteNode) {
    ClientTransaction txn = incomplete.remove(txID);
    if (txn == null) { return null; }
    for (Object listener : txn.getTransactionCompleteListeners()) {
      ((TransactionCompleteListener) listener).transactionComplete(txID);
    }
    LockID lock = txn.getLockID();
    if (!hasIncomplete(lock) && lockFlushCallbacks.containsKey(lock)) {
      for (LockFlushCallback callback : lockFlushCallbacks.remove(lock)) {
        callback.transactionsForLockFlushed(lock);
      }
    }
    notifyAll();
    return buffers.remove(txID);
  }

  /**
   * The stand-in server group takes a batch as it is sent, so there is no separate batch receipt to
   * track.
   */
  public void receivedBatchAcknowledgement(TxnBatchID txnBatchID, NodeID remoteNode) {
    //
  }

  public void batchReceived(TxnBatchID batchId, Set<TransactionID> syncTxnSet, NodeID nid) {
    //
  }

  private boolean hasIncomplete(LockID lock) {
    for (ClientTransaction txn : incomplete.values()) {
      if (lock.equals(txn.getLockID())) { return true; }
    }
    return false;
  }

  public synchronized void flush(LockID lockID) {
    while (hasIncomplete(lockID)) {
      waitForChange(0);
    }
  }

  public synchronized void waitForServerToReceiveTxnsForThisLock(LockID lock) {
    while (held.containsValue(lock)) {
      waitForChange(0);
    }
  }

  public synchronized boolean asyncFlush(LockID lockID, LockFlushCallback callback) {
    if (!hasIncomplete(lockID)) { return true; }
    if (callback != null) {
      if (!lockFlushCallbacks.containsKey(lockID)) {
        lockFlushCallbacks.put(lockID, new ArrayList<LockFlushCallback>());
      }
      lockFlushCallbacks.get(lockID).add(callback);
    }
    return false;
  }

  public synchronized void waitForAllCurrentTransactionsToComplete() {
    while (!incomplete.isEmpty()) {
      waitForChange(0);
    }
  }

  /**
   * Waits at most the ack-on-exit timeout for the transactions still out.
   */
  public synchronized void stop() {
    long end = System.currentTimeMillis() + ackOnExitTimeoutMs;
    for (long left = ackOnExitTimeoutMs; !incomplete.isEmpty() && left > 0; left = end - System.currentTimeMillis()) {
      waitForChange(left);
    }
  }

  private void waitForChange(long timeout) {
    try {
      wait(timeout);
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }

  public void stopProcessing() {
    //
  }

  public void preCleanup() {
    //
  }

  /**
   * Drops all state; commits fail with PlatformRejoinException until the group is unpaused again.
   */
  public synchronized void cleanup() {
    incomplete.clear();
    buffers.clear();
    held.clear();
    lockFlushCallbacks.clear();
    rejoinInProgress = true;
  }

  public void initializeHandshake(NodeID thisNode, NodeID remoteNode, ClientHandshakeMessage handshakeMessage) {
    //
  }

  public synchronized void pause(NodeID remoteNode, int disconnected) {
    paused = true;
  }

  public synchronized void unpause(NodeID remoteNode, int disconnected) {
    paused = false;
    rejoinInProgress = false;
    for (ClientTransactionBatch batch : held.keySet()) {
      batch.send();
    }
    held.clear();
    notifyAll();
  }

  public void shutdown(boolean fromShutdownHook) {
    //
  }
}
