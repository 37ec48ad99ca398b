// Stand-in for the client core's transaction.
package com.tc.object.tx;

import com.tc.object.ObjectID;
import com.tc.object.TCObject;
import com.tc.object.dmi.DmiDescriptor;
import com.tc.object.locks.LockID;
import com.tc.object.locks.Notify;
import com.tc.util.SequenceID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientTransactionImpl implements ClientTransaction {
  private final LockID lockID;
  private final Map<ObjectID, Map<Object, Object>> changes = new HashMap<ObjectID, Map<Object, Object>>();
  private final Map<String, ObjectID> roots = new HashMap<String, ObjectID>();
  private final List<Notify> notifies = new ArrayList<Notify>();
  private final List<DmiDescriptor> dmis = new ArrayList<DmiDescriptor>();
  private final List<TransactionCompleteListener> listeners = new ArrayList<TransactionCompleteListener>();
  private TransactionID transactionID;
  private SequenceID sequenceID;

  public ClientTransactionImpl(LockID lockID) {
    this.lockID = lockID;
  }

  public void createObject(TCObject source) {
    changeBuffer(source);
  }

  public void fieldChanged(TCObject source, String classname, String fieldname, Object newValue, int index) {
    changeBuffer(source).put(fieldname, newValue);
  }

  private Map<Object, Object> changeBuffer(TCObject source) {
    Map<Object, Object> buffer = changes.get(source.getObjectID());
    if (buffer == null) {
      buffer = new HashMap<Object, Object>();
      changes.put(source.getObjectID(), buffer);
    }
    return buffer;
  }

  public void createRoot(String name, ObjectID rootID) {
    roots.put(name, rootID);
  }

  public void addNotify(Notify notify) {
    notifies.add(notify);
  }

  public void addDmiDescriptor(DmiDescriptor dd) {
    dmis.add(dd);
  }

  public void setTransactionID(TransactionID tid) {
    this.transactionID = tid;
  }

  public TransactionID getTransactionID() {
    return transactionID;
  }

  public void setSequenceID(SequenceID sid) {
    this.sequenceID = sid;
  }

  public SequenceID getSequenceID() {
    return sequenceID;
  }

  public List getAllLockIDs() {
    return Collections.singletonList(lockID);
  }

  public Map getChangeBuffers() {
    return changes;
  }

  public List<DmiDescriptor> getDmiDescriptors() {
    return dmis;
  }

  public TxnType getEffectiveType() {
    return TxnType.NORMAL;
  }

  public LockID getLockID() {
    return lockID;
  }

  public TxnType getLockType() {
    return TxnType.NORMAL;
  }

  public Map getNewRoots() {
    return roots;
  }

  public List getNotifies() {
    return notifies;
  }

  public Collection getReferencesOfObjectsInTxn() {
    return Collections.EMPTY_LIST;
  }

  public boolean isConcurrent() {
    return false;
  }

  public boolean isNull() {
    return false;
  }

  public void addTransactionCompleteListener(TransactionCompleteListener l) {
    listeners.add(l);
  }

  public List getTransactionCompleteListeners() {
    return listeners;
  }

  public boolean isAtomic() {
    return false;
  }

  public List<OnCommitCallable> getOnCommitCallables() {
    return Collections.emptyList();
  }

  public int getSession() {
    return 0;
  }
}
