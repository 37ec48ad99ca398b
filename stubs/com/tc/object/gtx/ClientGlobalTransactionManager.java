// Stand-in for the client core's ClientGlobalTransactionManager.
package com.tc.object.gtx;

import com.tc.abortable.AbortedOperationException;
import com.tc.object.locks.LockID;

public interface ClientGlobalTransactionManager {
  void flush(LockID lockID) throws AbortedOperationException;
}
