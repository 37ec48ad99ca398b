/*
 * Routes client transaction traffic to one RemoteTransactionManagerImpl per server group and keeps
 * per-group high-water-mark counters. commit splits a transaction by destination group. It locks
 * and bumps the counters of the groups it touches, then hands each group's manager a split
 * transaction that carries a snapshot of every group's counter. Acknowledgements flow back through
 * receivedAcknowledgement, which raises the counter the server is known to have seen, and
 * handshakes report that value back. Most other calls simply fan out to every group manager in
 * array order, or are routed to the one manager whose GroupID is the remote node.
 */
package com.tc.object.tx;

import com.tc.abortable.AbortableOperationManager;
import com.tc.abortable.AbortedOperationException;
import com.tc.exception.PlatformRejoinException;
import com.tc.logging.TCLogger;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.net.OrderedGroupIDs;
import com.tc.object.ClearableCallback;
import com.tc.object.ObjectID;
import com.tc.object.ObjectLookupTable;
import com.tc.object.dmi.DmiDescriptor;
import com.tc.object.locks.EnterpriseLockDistributionStrategy;
import com.tc.object.locks.LockFlushCallback;
import com.tc.object.locks.LockID;
import com.tc.object.locks.Notify;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.net.DSOClientMessageChannel;
import com.tc.object.session.SessionID;
import com.tc.object.session.SessionManager;
import com.tc.stats.counter.sampled.derived.SampledRateCounter;
import com.tc.text.PrettyPrinter;
import com.tc.util.Assert;
import com.tc.util.concurrent.TaskRunner;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

public class RemoteTransactionManagerGroupImpl implements RemoteTransactionManager {

  /**
   * Order of these groups fixes array positions: transactionMgrs[i] serves groups.getGroup(i), and
   * high-water-mark arrays are indexed the same way.
   */
  private final OrderedGroupIDs                                                      groups;
  private final RemoteTransactionManagerImpl[]                                       transactionMgrs;
  private final ObjectLookupTable                                                    objectLookupTable;
  /**
   * Filled only during construction by initRemoteTxnMgrs; lookups for a GroupID outside groups
   * return null.
   */
  private final Map<GroupID, RemoteTransactionManagerImpl>                           groupId2TxnMgr = new HashMap<GroupID, RemoteTransactionManagerImpl>();
  private final GroupID                                                              coordinator;
  private final SplitClientTransactionFactory                                        transactionFactory;
  /**
   * Not final because cleanup replaces it with a fresh manager; commit reads it through the
   * synchronized getter.
   */
  private HighWaterMarkManager                                                       hwmm;
  /**
   * Total ack-on-exit budget for the whole group, divided across the per-group managers.
   */
  private final long                                                                 ackOnExitGroupTimeout;
  private final EnterpriseLockDistributionStrategy                                   lockDistributionStrategy;
  /**
   * Set by shutdown; once true, handshake, pause and unpause calls return without doing anything.
   */
  private volatile boolean                                                           isShutdown     = false;

  public RemoteTransactionManagerGroupImpl(ObjectLookupTable objectLookupTable, OrderedGroupIDs orderedGroupIDs,
                                           GroupID coordinator, TCLogger logger,
                                           TransactionBatchFactory txBatchFactory,
                                           TransactionIDGenerator transactionIDGenerator,
                                           SessionManager sessionManager,
                                           EnterpriseLockDistributionStrategy lockDistributionStrategy,
                                           DSOClientMessageChannel dsoChannel,
                                           SampledRateCounter transactionSizeCounter,
                                           SampledRateCounter transactionsPerBatchCounter,
                                           long ackOnExitGroupTimeoutMs,
                                           AbortableOperationManager abortableOperationManager, TaskRunner taskRunner) {
    this.objectLookupTable = objectLookupTable;
    this.groups = orderedGroupIDs;
    this.coordinator = coordinator;
    this.ackOnExitGroupTimeout = ackOnExitGroupTimeoutMs;
    // groups and ackOnExitGroupTimeout must already be assigned here because initRemoteTxnMgrs
    // reads both fields.
    this.transactionMgrs = initRemoteTxnMgrs(logger, txBatchFactory, transactionIDGenerator, sessionManager,
                                             dsoChannel, transactionSizeCounter, transactionsPerBatchCounter,
                                             abortableOperationManager, taskRunner);
    this.hwmm = new HighWaterMarkManager(orderedGroupIDs);
    this.lockDistributionStrategy = lockDistributionStrategy;
    this.transactionFactory = new SplitClientTransactionFactory();
  }

  private RemoteTransactionManagerImpl[] initRemoteTxnMgrs(final TCLogger tcLogger,
                                                           final TransactionBatchFactory txBatchFactory,
                                                           final TransactionIDGenerator transactionIDGenerator,
                                                           final SessionManager sessionMgr,
                                                           final DSOClientMessageChannel dsoClientChannel,
                                                           final SampledRateCounter transactionSizeCounter,
                                                           final SampledRateCounter transactionsPerBatchCounter,
                                                           final AbortableOperationManager abortableOperationManager,
                                                           final TaskRunner taskRunner) {
    // Integer division splits the budget: 10000 ms over 3 groups gives each manager 3333 ms, and a
    // zero or negative total gives 0.
    final RemoteTransactionManagerImpl[] txnMgrs = new RemoteTransactionManagerImpl[groups.length()];
    // the ack-on-exit timeout is shared equally among all group transaction managers
    final long ackOnExitTimeoutMs = (ackOnExitGroupTimeout <= 0) ? 0 : ackOnExitGroupTimeout / txnMgrs.length;
    for (int i = 0; i < txnMgrs.length; i++) {
      txnMgrs[i] = new RemoteTransactionManagerImpl(groups.getGroup(i), tcLogger, txBatchFactory,
                                                    transactionIDGenerator, sessionMgr, dsoClientChannel,
                                                    transactionSizeCounter, transactionsPerBatchCounter,
                                                    ackOnExitTimeoutMs, abortableOperationManager, taskRunner);
      this.groupId2TxnMgr.put(groups.getGroup(i), txnMgrs[i]);
    }
    return txnMgrs;
  }

  /**
   * Runs preCleanup on every manager, then takes every token lock so no commit is mid-flight. It
   * cleans each manager and marks the old HighWaterMarkManager cleaned up, which makes any commit
   * that already fetched it throw PlatformRejoinException. Finally it installs a new manager whose
   * counters start at zero.
   */
  public synchronized void cleanup() {
    this.preCleanup();
    this.hwmm.lockAll(this.groups.getGroupIDSet());
    try {
      for (RemoteTransactionManager transactionMgr : this.transactionMgrs) {
        transactionMgr.cleanup();
      }
      this.hwmm.cleanup();
    } finally {
      this.hwmm.unlockAll(this.groups.getGroupIDSet());
    }
    // Assigned while still holding this object's monitor, so getHighWaterMarkManager waits for
    // cleanup to finish and then sees the replacement.
    this.hwmm = new HighWaterMarkManager(this.groups);
  }

  public void preCleanup() {
    for (RemoteTransactionManager transactionMgr : this.transactionMgrs) {
      transactionMgr.preCleanup();
    }
  }

  /**
   * Synchronized with cleanup so a committer never obtains the manager while it is being cleaned
   * and swapped.
   */
  private synchronized HighWaterMarkManager getHighWaterMarkManager() {
    return hwmm;
  }

  /**
   * Gathers every group that has changed objects, notifies or DMI receivers, and locks and
   * increments those groups' counters. It throttles each target group, then sends one split
   * transaction per group without further throttling. Counters are unlocked in the finally block.
   */
  public void commit(ClientTransaction txn) throws AbortedOperationException {
    Map changes = txn.getChangeBuffers();
    SortedMap<GroupID, Set<ObjectID>> groupIDs2ObjectIDs = this.objectLookupTable
        .segregateObjectIDs2Groups(changes.keySet());
    SortedMap<GroupID, List<Notify>> groupIds2Notifies = this.lockDistributionStrategy.segregateNotifies2Groups(txn
        .getNotifies());
    // A TreeSet keeps the groups sorted, so token locks are taken in ascending order by every
    // commit and split transactions are sent in that same order.
    Set<GroupID> groupIDs = new TreeSet<GroupID>();
    groupIDs.addAll(groupIds2Notifies.keySet());
    groupIDs.addAll(groupIDs2ObjectIDs.keySet());
    // A DMI receiver adds its group even when the transaction has no objects or notifies there;
    // that group then gets a split with empty sets.
    for (DmiDescriptor dmi : txn.getDmiDescriptors()) {
      groupIDs.add(new GroupID(dmi.getReceiverId().getGroupID()));
    }
    List txnCompleteCallbacks = txn.getTransactionCompleteListeners();
    TransactionCompleteListener aggregateCallback = null;
    // The aggregate fires the original listeners only after every split completes, e.g. with 3
    // target groups they run on the third transactionComplete call.
    if (!txnCompleteCallbacks.isEmpty()) {
      aggregateCallback = new AggregatedTransactionCompleteListener(groupIDs.size(), txnCompleteCallbacks);
    }
    HighWaterMarkManager hwmMgr = getHighWaterMarkManager();
    boolean aborted = false;
    // Any target group must be one of the configured groups, otherwise getRemoteTransactionManager
    // would return null below.
    Assert.assertTrue(groups.getGroupIDSet().containsAll(groupIDs));
    // Locks the target tokens and returns a snapshot ordered by group index. For example, with
    // marks {5,7,2} and only the second group targeted, it returns {5,8,2}.
    long[] highWaterMarks = hwmMgr.lockIncrementAndGetHighWaterMark(groupIDs);
    try {
      // Cleanup ran between fetching hwmMgr and locking its tokens; the finally still unlocks, and
      // because aborted stays false no counter is decremented.
      if (hwmMgr.isCleanedUp()) throw new PlatformRejoinException();
      // throttle if the dest group needs throttling
      for (GroupID gid : groupIDs) {
        // All target groups are throttled before any split is sent, which is why the sends below
        // use commitWithoutThrottling.
        getRemoteTransactionManager(gid).throttleIfNecessary();
      }
      for (GroupID gid : groupIDs) {
        // Groups reached only through notifies or DMI have no object IDs, so an empty set is
        // passed instead of null.
        Set oids = groupIDs2ObjectIDs.get(gid);
        if (oids == null) {
          oids = Collections.EMPTY_SET;
        }
        List<Notify> notifies = groupIds2Notifies.get(gid);
        if (notifies == null) {
          notifies = Collections.EMPTY_LIST;
        }

        // Every split shares the same coordinator and the same highWaterMarks array.
        ClientTransaction splitTxn = transactionFactory.newInstance(txn, this.coordinator, gid, oids, notifies,
                                                                    highWaterMarks);
        if (aggregateCallback != null) {
          splitTxn.addTransactionCompleteListener(aggregateCallback);
        }
        getRemoteTransactionManager(gid).commitWithoutThrottling(splitTxn);
      }
    } catch (AbortedOperationException e) {
      // Only an AbortedOperationException rolls back the counter increments; other exceptions just
      // unlock.
      aborted = true;
      throw e;
    } finally {
      hwmMgr.unlockDecrementHighWaterMarkIfNecessary(groupIDs, aborted);
    }
  }

  public PrettyPrinter prettyPrint(PrettyPrinter out) {
    out.print(this.getClass().getName()).flush();
    // Iterates a HashMap, so groups are printed in no particular order.
    for (Map.Entry<GroupID, RemoteTransactionManagerImpl> entry : this.groupId2TxnMgr.entrySet()) {
      out.indent().print("GroupID: ").print(entry.getKey());
      out.indent().print(entry.getValue()).flush();
      out.duplicateAndIndent().print("RemoteTransactionManager ").visit(entry.getValue()).flush();
    }
    return out;
  }

  /**
   * Returns null for a GroupID that was not in groups at construction.
   */
  private RemoteTransactionManagerImpl getRemoteTransactionManager(GroupID gid) {
    return this.groupId2TxnMgr.get(gid);
  }

  /**
   * Flushes each group in turn, blocking on one before starting the next.
   */
  public void flush(LockID lockID) throws AbortedOperationException {
    for (RemoteTransactionManager transactionMgr : transactionMgrs) {
      transactionMgr.flush(lockID);
    }
  }

  public void waitForServerToReceiveTxnsForThisLock(LockID lock) throws AbortedOperationException {
    for (RemoteTransactionManager transactionMgr : transactionMgrs) {
      transactionMgr.waitForServerToReceiveTxnsForThisLock(lock);
    }
  }

  public void batchReceived(TxnBatchID batchId, Set<TransactionID> syncTxnSet, NodeID nid) {
    // The acknowledging node must be a GroupID; the cast fails for any other NodeID type.
    RemoteTransactionManager transactionMgr = getRemoteTransactionManager((GroupID) nid);
    transactionMgr.batchReceived(batchId, syncTxnSet, nid);
  }

  /**
   * With a null callback it returns false at the first group that cannot flush immediately, and
   * later groups are not asked. With a callback the aggregator starts at the group count and
   * immediate successes decrement it. For example, with 3 groups and 2 flushing at once it returns
   * false, and the wrapped callback fires when the third group calls back. If all flush at once it
   * returns true and the callback never fires.
   */
  public boolean asyncFlush(LockID lockID, LockFlushCallback callback) {
    if (callback == null) {
      for (RemoteTransactionManager transactionMgr : transactionMgrs) {
        if (!transactionMgr.asyncFlush(lockID, null)) { return false; }
      }
      return true;
    }

    // check and fire the callback once all group transaction managers are complete
    int remaining = groups.length();
    AggregatedLockFlushCallback aggregator = new AggregatedLockFlushCallback(groups.length(), callback);
    for (RemoteTransactionManager transactionMgr : transactionMgrs) {
      boolean flushed = transactionMgr.asyncFlush(lockID, aggregator);
      if (flushed) {
        remaining = aggregator.decrement();
      }
    }
    return remaining == 0;
  }

  public TransactionBuffer receivedAcknowledgement(SessionID sessionID, TransactionID txID, NodeID remoteNode) {
    GroupID gid = (GroupID) remoteNode;
    // The group manager's buffers are expected to be TransactionBufferForGroups; a null result
    // means nothing was matched and the counter is left alone.
    TransactionBatchGroupWriter.TransactionBufferForGroups tb = (TransactionBatchGroupWriter.TransactionBufferForGroups) getRemoteTransactionManager(gid)
        .receivedAcknowledgement(sessionID, txID, remoteNode);
    if (tb != null) {
      long[] highWaterMark = tb.getHighWaterMarkForGroups();
      Assert.assertFalse("should not receive ACK after rejoin from " + remoteNode + " txnId " + txID, this.hwmm
          .isCleanedUp());
      // Raises this group's server-known mark using the snapshot array that was stored with the
      // acknowledged transaction.
      this.hwmm.incrementHighWaterMarkKnownToServer(gid, highWaterMark);
    }
    return tb;
  }

  public void receivedBatchAcknowledgement(TxnBatchID txnBatchID, NodeID remoteNode) {
    getRemoteTransactionManager((GroupID) remoteNode).receivedBatchAcknowledgement(txnBatchID, remoteNode);
  }

  public void stop() {
    for (RemoteTransactionManager transactionMgr : transactionMgrs) {
      transactionMgr.stop();
    }
  }

  public void stopProcessing() {
    for (RemoteTransactionManager transactionMgr : transactionMgrs) {
      transactionMgr.stopProcessing();
    }
  }

  /**
   * Delegates to the group's manager and then writes that group's last server-known high-water
   * mark into the handshake message.
   */
  public void initializeHandshake(NodeID thisNode, NodeID remoteNode, ClientHandshakeMessage handshakeMessage) {
    if (isShutdown) { return; }
    // A specific group is required because both a manager and a token are looked up by this ID.
    Assert.assertFalse(GroupID.ALL_GROUPS.equals(remoteNode));
    RemoteTransactionManager rtm = getRemoteTransactionManager((GroupID) remoteNode);
    rtm.initializeHandshake(thisNode, remoteNode, handshakeMessage);
    this.hwmm.initializeHandshake((GroupID) remoteNode, handshakeMessage);
  }

  public void pause(NodeID remoteNode, int disconnected) {
    if (isShutdown) { return; }
    // ALL_GROUPS pauses every group manager; any other node pauses only its own group's manager.
    if (GroupID.ALL_GROUPS.equals(remoteNode)) {
      pauseAll(remoteNode, disconnected);
    } else {
      RemoteTransactionManager rtm = getRemoteTransactionManager((GroupID) remoteNode);
      rtm.pause(remoteNode, disconnected);
    }
  }

  private void pauseAll(NodeID remoteNode, int disconnected) {
    for (RemoteTransactionManager transactionMgr : transactionMgrs) {
      transactionMgr.pause(remoteNode, disconnected);
    }
  }

  public void shutdown(boolean fromShutdownHook) {
    // The flag is set before the managers shut down, so concurrent handshake, pause or unpause
    // calls stop routing as soon as possible.
    isShutdown = true;
    for (RemoteTransactionManager transactionMgr : transactionMgrs) {
      transactionMgr.shutdown(fromShutdownHook);
    }
  }

  public void unpause(NodeID remoteNode, int disconnected) {
    if (isShutdown) { return; }
    // Mirrors pause: ALL_GROUPS unpauses every manager, otherwise only the matching group's.
    if (GroupID.ALL_GROUPS.equals(remoteNode)) {
      unpauseAll(remoteNode, disconnected);
    } else {
      RemoteTransactionManager rtm = getRemoteTransactionManager((GroupID) remoteNode);
      rtm.unpause(remoteNode, disconnected);
    }
  }

  private void unpauseAll(NodeID remoteNode, int disconnected) {
    for (RemoteTransactionManager transactionMgr : transactionMgrs) {
      transactionMgr.unpause(remoteNode, disconnected);
    }
  }

  /**
   * Waits on each group manager sequentially in array order.
   */
  public void waitForAllCurrentTransactionsToComplete() throws AbortedOperationException {
    for (RemoteTransactionManager transactionMgr : transactionMgrs) {
      transactionMgr.waitForAllCurrentTransactionsToComplete();
    }
  }

  /**
   * Shared between asyncFlush, which decrements for groups that flushed immediately, and the group
   * managers, which call transactionsForLockFlushed later. Only the call that brings the count to
   * exactly zero fires the wrapped callback, and going below zero raises an AssertionError.
   */
  private static final class AggregatedLockFlushCallback implements LockFlushCallback {
    private final AtomicInteger     count;
    private final LockFlushCallback callback;

    public AggregatedLockFlushCallback(int count, LockFlushCallback callback) {
      this.count = new AtomicInteger(count);
      this.callback = callback;
    }

    public int decrement() {
      int currentCount = count.decrementAndGet();
      if (currentCount < 0) { throw new AssertionError("currentCount is less than zero, currentCount = " + currentCount); }
      return currentCount;
    }

    /**
     * Decrements for this group and fires the wrapped callback only when the count reaches zero.
     */
    public void transactionsForLockFlushed(LockID id) {
      int currentCount = decrement();
      if (currentCount == 0) {
        callback.transactionsForLockFlushed(id);
      }
    }
  }

  /**
   * Counts down once per split transaction and runs every original listener only when the last
   * split completes; abort notifications are not supported.
   */
  private static final class AggregatedTransactionCompleteListener implements TransactionCompleteListener {
    private final AtomicInteger                       count;
    private final List<TransactionCompleteListener>   callbacks;

    public AggregatedTransactionCompleteListener(int count, List<TransactionCompleteListener> callbacks) {
      this.count = new AtomicInteger(count);
      this.callbacks = callbacks;
    }

    public int decrement() {
      int currentCount = count.decrementAndGet();
      if (currentCount < 0) { throw new AssertionError("currentCount is less than zero, currentCount = " + currentCount); }
      return currentCount;
    }

    /**
     * Listeners are invoked once, with the TransactionID reported by the final completing split.
     */
    public void transactionComplete(TransactionID txnID) {
      int currentCount = decrement();
      if (currentCount == 0) {
        for (TransactionCompleteListener l : callbacks) {
          l.transactionComplete(txnID);
        }
      }
    }

    public void transactionAborted(TransactionID txnID) {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Holds one lockable counter token per group, in an array ordered by group and in a map keyed by
   * GroupID. The cleanedUp flag tells committers and acknowledgements that this instance has been
   * retired.
   */
  private static final class HighWaterMarkManager implements ClearableCallback {
    private final HighWaterMarkToken[]                     highWaterMarkTokens;
    private final ConcurrentHashMap<GroupID, HighWaterMarkToken> groups2Tokens = new ConcurrentHashMap<GroupID, HighWaterMarkToken>();
    private volatile boolean cleanedUp     = false;

    /**
     * The IDs must be strictly ascending so that array position i matches the index the token
     * itself records.
     */
    public HighWaterMarkManager(OrderedGroupIDs orderedGroupIDs) {
      GroupID[] groupIDs = orderedGroupIDs.getGroupIDs();
      assertOrdered(groupIDs);
      this.highWaterMarkTokens = new HighWaterMarkToken[groupIDs.length];
      for (int i = 0; i < groupIDs.length; i++) {
        this.highWaterMarkTokens[i] = new HighWaterMarkToken(groupIDs[i], orderedGroupIDs
            .getGroupIDIndex(groupIDs[i]));
        groups2Tokens.put(groupIDs[i], highWaterMarkTokens[i]);
      }
    }

    public void cleanup() {
      this.cleanedUp = true;
    }

    public boolean isCleanedUp() {
      return this.cleanedUp;
    }

    /**
     * Looks up the token by GroupID, so the group must be one of those this manager was built
     * with.
     */
    public void initializeHandshake(GroupID groupID, ClientHandshakeMessage handshakeMessage) {
      long lastKnownServerHighWaterMark = this.groups2Tokens.get(groupID).getLastKnowServerHighWaterMark();
      handshakeMessage.setServerHighWaterMark(lastKnownServerHighWaterMark);
    }

    public void incrementHighWaterMarkKnownToServer(GroupID gid, long[] highWaterMark) {
      this.groups2Tokens.get(gid).incrementHighWaterMarkKnownToServer(highWaterMark);
    }

    /**
     * Takes all target locks before reading any counter. Targeted groups are incremented, and the
     * others are read without their locks, so their values are only a snapshot.
     */
    public long[] lockIncrementAndGetHighWaterMark(Set<GroupID> groups) {
      lockAll(groups);
      long[] waterMark = new long[highWaterMarkTokens.length];
      for (int i = 0; i < waterMark.length; i++) {
        boolean contained = groups.contains(highWaterMarkTokens[i].getGroupID());
        if (contained) {
          waterMark[i] = highWaterMarkTokens[i].incrementAndGetHighWaterMark();
        } else {
          waterMark[i] = highWaterMarkTokens[i].getHighWaterMark();
        }
      }
      return waterMark;
    }

    /**
     * Locks in the collection's iteration order; commit passes a sorted set.
     */
    void lockAll(Collection<GroupID> groups) {
      for (GroupID groupID : groups) {
        this.groups2Tokens.get(groupID).lock();
      }
    }

    /**
     * On abort it undoes the increments made by lockIncrementAndGetHighWaterMark for the same
     * groups, before releasing their locks.
     */
    public void unlockDecrementHighWaterMarkIfNecessary(Set<GroupID> groups, boolean aborted) {
      if (aborted) {
        for (HighWaterMarkToken highWaterMarkToken : highWaterMarkTokens) {
          boolean contained = groups.contains(highWaterMarkToken.getGroupID());
          if (contained) {
            highWaterMarkToken.decrementAndGetHighWaterMark();
          }
        }
      }
      unlockAll(groups);
    }

    void unlockAll(Collection<GroupID> groups) {
      for (GroupID groupID : groups) {
        this.groups2Tokens.get(groupID).unlock();
      }
    }

    /**
     * Fails on equal neighbours as well as on out-of-order ones, so duplicate group IDs are
     * rejected.
     */
    private void assertOrdered(GroupID[] groupIDs) {
      for (int i = 1; i < groupIDs.length; ++i) {
        Assert.eval(groupIDs[i - 1].compareTo(groupIDs[i]) < 0);
      }
    }
  }

  /**
   * Per-group state: a counter bumped by each commit to the group, the highest value acknowledged
   * by the server, and a reentrant lock guarding commit ordering.
   */
  private static final class HighWaterMarkToken {

    private final GroupID gid;
    private final AtomicLong waterMark;
    private final ReentrantLock lock;
    /**
     * Position of this group within the high-water-mark arrays that commits create.
     */
    private final int groupIndex;
    /**
     * Only ever raised, to the largest value seen in acknowledgements for this group.
     */
    private final AtomicLong waterMarkKnownToServer;

    public HighWaterMarkToken(GroupID groupID, int groupIndex) {
      this.gid = groupID;
      this.groupIndex = groupIndex;
      waterMark = new AtomicLong(0L);
      waterMarkKnownToServer = new AtomicLong(0L);
      lock = new ReentrantLock();
    }

    /**
     * A compare-and-set loop that raises the known value only when the acked value is larger,
     * retrying if another thread changed it first. For example, if the known value is 4, an ack
     * carrying 7 sets it to 7, and a later ack carrying 6 leaves it at 7.
     */
    public void incrementHighWaterMarkKnownToServer(long[] highWaterMark) {
      long hwmFromAckedTxn = highWaterMark[this.groupIndex];
      for (long lastKnown = waterMarkKnownToServer.get(); lastKnown < hwmFromAckedTxn
          && !waterMarkKnownToServer
              .compareAndSet(lastKnown, hwmFromAckedTxn); lastKnown = waterMarkKnownToServer.get()) {
      }
    }

    /**
     * Reentrant lock; every lock must be matched by unlock from the same thread, as lockAll and
     * unlockAll do.
     */
    public void lock() {
      lock.lock();
    }

    public void unlock() {
      lock.unlock();
    }

    public long getLastKnowServerHighWaterMark() {
      return waterMarkKnownToServer.get();
    }

    public long getHighWaterMark() {
      return waterMark.get();
    }

    public long incrementAndGetHighWaterMark() {
      return waterMark.incrementAndGet();
    }

    public long decrementAndGetHighWaterMark() {
      return waterMark.decrementAndGet();
    }

    public GroupID getGroupID() {
      return gid;
    }
  }

}
