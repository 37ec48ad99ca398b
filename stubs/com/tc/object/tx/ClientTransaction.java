// Stand-in for the client core's ClientTransaction.
package com.tc.object.tx;

import com.tc.object.TCObject;
import com.tc.object.dmi.DmiDescriptor;
import com.tc.object.locks.LockID;
import com.tc.util.SequenceID;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface ClientTransaction {
  void setTransactionID(TransactionID tid);

  TransactionID getTransactionID();

  void setSequenceID(SequenceID sequenceID);

  SequenceID getSequenceID();

  void createObject(TCObject source);

  List getAllLockIDs();

  Map getChangeBuffers();

  List<DmiDescriptor> getDmiDescriptors();

  TxnType getEffectiveType();

  LockID getLockID();

  TxnType getLockType();

  Map getNewRoots();

  List getNotifies();

  Collection getReferencesOfObjectsInTxn();

  boolean isConcurrent();

  boolean isNull();

  void addTransactionCompleteListener(TransactionCompleteListener l);

  List getTransactionCompleteListeners();

  boolean isAtomic();

  List<OnCommitCallable> getOnCommitCallables();

  int getSession();
}
