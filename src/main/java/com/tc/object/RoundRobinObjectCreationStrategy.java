/*
 * Picks the server group for each new object in round-robin fashion across a fixed array of group
 * IDs. Ordinary objects advance one shared counter, but only once per transaction per thread: a
 * thread-local record remembers the last transaction and its group, so every object created in
 * that transaction goes to the same group. Objects marked with AAFairDistributionPolicyMarker
 * instead advance a separate counter kept per class name. Both counters are turned into an index
 * by hash, which offsets them by a start index computed lazily from a system property.
 */
package com.tc.object;

import com.tc.net.GroupID;
import com.tc.object.bytecode.AAFairDistributionPolicyMarker;
import com.tc.object.tx.ClientTransaction;
import com.tc.properties.TCPropertiesImpl;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class RoundRobinObjectCreationStrategy implements ObjectCreationStrategy {

  /**
   * Read once when the class loads; the only accepted values, in any letter case, are "sequential"
   * and "random".
   */
  private static final String START_INDEX = TCPropertiesImpl.getProperties()
                                              .getProperty("l1.serverarray.objectCreationStrategy.roundRobin.startIndex");

  private final GroupID[]                                   groupIDs;
  /**
   * Starts at -1 so the first incrementAndGet returns 0, giving the start-index group to the first
   * transaction.
   */
  private final AtomicLong                                  current                = new AtomicLong(-1L);
  /**
   * Each thread keeps its own last-transaction record, so threads never share or overwrite each
   * other's transaction-to-group choice.
   */
  private final ThreadLocal                                 txns2Groups            = new ThreadLocal() {
                                                                                     @Override
                                                                                     protected Object initialValue() {
                                                                                       return new LastTransactionRecord();
                                                                                     }
                                                                                   };
  /**
   * One counter per class name, each also starting at -1, so every marked class cycles through the
   * groups independently of the others.
   */
  private final ConcurrentHashMap<String, AtomicLong>       classTypeIndexMap      = new ConcurrentHashMap<String, AtomicLong>();
  private final ClientIDProvider                            cidProvider;
  /**
   * -1 means not computed yet; a set value always lies in 0..groupIDs.length-1.
   */
  private volatile int                                      startIndex             = -1;

  public RoundRobinObjectCreationStrategy(GroupID[] groupIDs, ClientIDProvider cidProvider) {
    this.groupIDs = groupIDs;
    this.cidProvider = cidProvider;
  }

  @Override
  public GroupID getGroupForNewObject(ClientTransaction txn, Object pojo) {
    if (pojo instanceof AAFairDistributionPolicyMarker) { return getGroupIDFromClassType(pojo); }
    return getGroupIDForTxn(txn);
  }

  private GroupID getGroupIDForTxn(ClientTransaction txn) {
    LastTransactionRecord lastTxn = (LastTransactionRecord) txns2Groups.get();
    // Identity comparison: only the very same transaction object on this thread reuses the stored
    // group without moving the counter.
    if (lastTxn.getTransaction() == txn) { return lastTxn.getGroupID(); }
    GroupID gid = hash(current.incrementAndGet());
    lastTxn.set(txn, gid);
    return gid;
  }

  private GroupID hash(long id) {
    // Example: with 3 groups and start index 2, ids 0, 1, 2, 3 give indexes 2, 0, 1, 2.
    int index = (int) ((getStartIndex() + id) % groupIDs.length);
    return groupIDs[index];
  }

  private int getStartIndex() {
    // Fast path reads the volatile field without locking; only the first callers fall through to
    // the synchronized method.
    int idx = startIndex;
    if (idx >= 0) { return idx; }
    return setAndGetStartIndex();
  }

  private synchronized int setAndGetStartIndex() {
    // Re-checked under the lock so that two threads racing past the fast path compute the index
    // only once.
    int idx = startIndex;
    if (idx < 0) {
      if (START_INDEX.toLowerCase().equals("sequential")) {
        // Sequential spreads clients by their ID; with 4 groups, client 6 starts at 6 % 4 = 2.
        idx = (int) (this.cidProvider.getClientID().toLong() % groupIDs.length);
      } else if (START_INDEX.toLowerCase().equals("random")) {
        SecureRandom sr = new SecureRandom();
        idx = sr.nextInt(groupIDs.length);
      } else {
        // Any other property value fails on first use rather than at construction.
        throw new AssertionError("Unknown value for property l1.serverarray.objectCreationStrategy.roundRobin.startIndex : "
                                 + START_INDEX + " Allowed : sequential/random");
      }
      // A negative client ID would give a negative remainder here and be rejected.
      if (idx < 0 || idx >= groupIDs.length) { throw new AssertionError("Invalid start index : " + idx); }
      startIndex = idx;
    }
    return idx;
  }

  private GroupID getGroupIDFromClassType(Object pojo) {
    String className = pojo.getClass().getName();
    AtomicLong idx = getClassTypeIndex(className);
    return hash(idx.incrementAndGet());
  }

  /**
   * putIfAbsent settles a race on a new class name: the losing thread drops its own counter and
   * uses the winner's, so one class never has two counters.
   */
  private AtomicLong getClassTypeIndex(String className) {
    AtomicLong existingIndex = classTypeIndexMap.get(className);
    if (existingIndex != null) { return existingIndex; }
    AtomicLong newIndex = new AtomicLong(-1l);
    existingIndex = classTypeIndexMap.putIfAbsent(className, newIndex);
    return existingIndex == null ? newIndex : existingIndex;
  }

  private final static class LastTransactionRecord {
    /**
     * Weak reference so this thread-local record does not keep a finished transaction reachable;
     * once it is collected, the next lookup misses and draws a new group.
     */
    private WeakReference<ClientTransaction> txnRef = new WeakReference<ClientTransaction>(null);
    private GroupID                          groupID;

    public ClientTransaction getTransaction() {
      return txnRef.get();
    }

    public void set(ClientTransaction txn, GroupID gid) {
      this.txnRef = new WeakReference<ClientTransaction>(txn);
      this.groupID = gid;
    }

    public GroupID getGroupID() {
      return groupID;
    }
  }
}
