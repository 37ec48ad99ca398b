/*
 * Holds the part of a client transaction that goes to one server group. The constructor copies out
 * the change buffers for the given object IDs and the new roots whose ObjectID group equals gid.
 * Lock, type, reference, atomicity, session and on-commit queries are answered by the original
 * transaction. DMI descriptors are filtered by receiver group on each call. The sequence ID and
 * transaction ID are each set once after construction. Every mutator except
 * addTransactionCompleteListener throws UnsupportedOperationException, so the split's content is
 * fixed once built.
 */
package com.tc.object.tx;

import com.tc.net.GroupID;
import com.tc.object.ObjectID;
import com.tc.object.TCObject;
import com.tc.object.dmi.DmiDescriptor;
import com.tc.object.locks.LockID;
import com.tc.object.locks.Notify;
import com.tc.object.metadata.MetaDataDescriptorInternal;
import com.tc.util.Assert;
import com.tc.util.SequenceID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * To hold the split client transaction.
 */
public class SplitClientTransactionImpl implements ClientGroupTransaction {

  /**
   * Unsplit source transaction; the delegating getters read from it instead of keeping their own
   * copies.
   */
  private final ClientTransaction orgTxn;
  private final GroupID            coordinator;
  private final GroupID            gid;
  /**
   * Object IDs assigned to this group; each one must have a change buffer in orgTxn or
   * construction fails.
   */
  private final Set                oids;
  /**
   * Kept as passed and returned by getHighWaterMarkForGroups, which the group batch writer reads
   * and writes into the transaction header.
   */
  private final long[]           highWaterMarks;

  // split of changes
  private final Map                changes;
  // split of notifies
  private final List               notifiesList;
  /**
   * NULL_ID is the "not yet assigned" marker that setSequenceID and getSequenceID check against.
   */
  private SequenceID               seqID         = SequenceID.NULL_ID;
  private TransactionID            transactionID = TransactionID.NULL_ID;

  /**
   * Created lazily on the first listener; null means no listeners and is reported as an empty
   * list.
   */
  private ArrayList                txnCompleteListener;
  private final Map                roots;

  public SplitClientTransactionImpl(ClientTransaction txn, GroupID coordinator, GroupID gid, Set oids,
                                    List<Notify> notifiesList, long[] highWaterMarks) {
    this.orgTxn = txn;
    this.coordinator = coordinator;
    this.gid = gid;
    this.oids = oids;
    this.highWaterMarks = highWaterMarks;
    // Throws AssertionError if any oid lacks a buffer in txn, so oids must be a subset of txn's
    // change-buffer keys.
    this.changes = getMyChanges(oids, txn);
    this.notifiesList = notifiesList;
    this.roots = getRootsForThisGroup(gid, txn);
  }

  /**
   * Keeps only roots whose ObjectID group number equals groupId.toInt(); e.g. a root whose
   * ObjectID reports group 1 lands only in the split built with GroupID 1.
   */
  private Map getRootsForThisGroup(GroupID groupId, ClientTransaction txn) {
    HashMap map = new HashMap();
    Set<Map.Entry> set = txn.getNewRoots().entrySet();
    for (Map.Entry e : set) {
      ObjectID oid = (ObjectID) e.getValue();
      if (oid.getGroupID() == groupId.toInt()) {
        map.put(e.getKey(), oid);
      }
    }
    return map;
  }

  /**
   * Maps each requested oid to the original transaction's buffer; an empty oid set yields an empty
   * map rather than an error.
   */
  private static Map getMyChanges(Set myOids, ClientTransaction txn) {
    Map myChanges = new HashMap();
    Map allChanges = txn.getChangeBuffers();
    for (Iterator i = myOids.iterator(); i.hasNext();) {
      ObjectID oid = (ObjectID) i.next();
      Object changeBuffer = allChanges.get(oid);
      if (changeBuffer == null) { throw new AssertionError("Change Buffer not found for : " + oid); }
      myChanges.put(oid, changeBuffer);
    }
    return myChanges;
  }

  /**
   * One-shot setter: a second call, or a null or NULL_ID argument, raises AssertionError.
   */
  public void setTransactionID(TransactionID tid) {
    if (!transactionID.isNull()) { throw new AssertionError("Attempt to set Txn id more than once : " + transactionID
                                                            + " : " + tid); }
    if ((tid == null) || tid.isNull()) { throw new AssertionError("Attempt to set Transaction id to null: " + tid); }
    this.transactionID = tid;
  }

  @Override
  public List getAllLockIDs() {
    return orgTxn.getAllLockIDs();
  }

  @Override
  public Map getChangeBuffers() {
    return this.changes;
  }

  @Override
  public List getDmiDescriptors() {
    // Stays null until a descriptor matches, so a group with no DMIs allocates nothing and gets
    // the shared empty list; the list is rebuilt on every call.
    List<DmiDescriptor> dmis = null;
    for (DmiDescriptor dmi : this.orgTxn.getDmiDescriptors()) {
      // Matches on the receiver object's group number, the same int comparison used for roots.
      if (gid.toInt() == dmi.getReceiverId().getGroupID()) {
        if (dmis == null) dmis = new ArrayList();
        dmis.add(dmi);
      }
    }
    if (dmis == null) return Collections.EMPTY_LIST;
    return dmis;
  }

  @Override
  public TxnType getEffectiveType() {
    return this.orgTxn.getEffectiveType();
  }

  @Override
  public LockID getLockID() {
    return this.orgTxn.getLockID();
  }

  @Override
  public TxnType getLockType() {
    return this.orgTxn.getLockType();
  }

  @Override
  public Map getNewRoots() {
    return this.roots;
  }

  @Override
  public List getNotifies() {
    return this.notifiesList;
  }
  
  public int getNotifiesCount() {
    return getNotifies().size();
  }

  @Override
  public Collection getReferencesOfObjectsInTxn() {
    return orgTxn.getReferencesOfObjectsInTxn();
  }

  /**
   * Same one-shot rules as setTransactionID: a repeat or null value throws.
   */
  public void setSequenceID(SequenceID sequenceID) {
    if (!seqID.isNull()) { throw new AssertionError("Attempt to set sequence id more than once."); }
    if ((sequenceID == null) || sequenceID.isNull()) { throw new AssertionError("Attempt to set sequence id to null: "
                                                                                + sequenceID); }
    this.seqID = sequenceID;
  }

  public SequenceID getSequenceID() {
    // Fails if called before setSequenceID.
    Assert.assertFalse(seqID.isNull());
    return seqID;
  }

  public TransactionID getTransactionID() {
    // Returns NULL_ID until setTransactionID has run.
    return transactionID;
  }

  public boolean hasChanges() {
    // Counts only this group's changed objects and roots; notifies and DMIs are not included.
    return !this.oids.isEmpty() || !getNewRoots().isEmpty();
  }
  
  public boolean hasChangesOrNotifies() {
    return hasChanges() || getNotifiesCount() > 0;
  }


  @Override
  public boolean isConcurrent() {
    return orgTxn.isConcurrent();
  }

  @Override
  public boolean isNull() {
    return orgTxn.isNull();
  }

  @Override
  public long[] getHighWaterMarkForGroups() {
    return this.highWaterMarks;
  }

  @Override
  public void addTransactionCompleteListener(TransactionCompleteListener l) {
    // Capacity 1 because a split usually gets few listeners.
    if (txnCompleteListener == null) txnCompleteListener = new ArrayList(1);
    txnCompleteListener.add(l);
  }

  @Override
  public List getTransactionCompleteListeners() {
    // The shared immutable empty list is returned when no listener was added, so callers must not
    // add to the result.
    return txnCompleteListener == null ? Collections.EMPTY_LIST : txnCompleteListener;
  }

  /**
   * The split's content is fixed at construction, so this and the other mutators reject calls.
   */
  public void addDmiDescriptor(DmiDescriptor dd) {
    throw new UnsupportedOperationException();
  }

  public void addMetaDataDescriptor(TCObject tco, MetaDataDescriptorInternal md) {
    throw new UnsupportedOperationException();
  }

  public void addNotify(Notify notify) {
    throw new UnsupportedOperationException();
  }

  public void arrayChanged(TCObject source, int startPos, Object array, int length) {
    throw new UnsupportedOperationException();
  }

  public void createObject(TCObject source) {
    throw new UnsupportedOperationException();
  }

  public void createRoot(String name, ObjectID rootID) {
    throw new UnsupportedOperationException();
  }

  public void fieldChanged(TCObject source, String classname, String fieldname, Object newValue, int index) {
    throw new UnsupportedOperationException();
  }

  public void literalValueChanged(TCObject source, Object newValue, Object oldValue) {
    throw new UnsupportedOperationException();
  }

  public void logicalInvoke(TCObject source, int method, Object[] parameters, String methodName) {
    throw new UnsupportedOperationException();
  }

  public void setAlreadyCommitted() {
    throw new UnsupportedOperationException();

  }

  public void setTransactionContext(TransactionContext transactionContext) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String toString() {
    // Prints the oid count rather than the IDs themselves.
    return "SplitClientTransactionImpl [ Gid : " + gid + " Coordinator : " + coordinator + " Oids in Txn : "
           + oids.size() + " Org Txn : " + orgTxn + " ]";
  }

  @Override
  public boolean isAtomic() {
    return orgTxn.isAtomic();
  }

  public void setAtomic(boolean atomic) {
    throw new UnsupportedOperationException();
  }

  public void addOnCommitCallable(OnCommitCallable callable) {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<OnCommitCallable> getOnCommitCallables() {
    return orgTxn.getOnCommitCallables();
  }

  @Override
  public int getSession() {
    return orgTxn.getSession();
  }
}
