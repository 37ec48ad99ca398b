// Stand-in for the client core's PreTransactionFlushCallback.
package com.tc.object.gtx;

import com.tc.object.locks.LockID;

public interface PreTransactionFlushCallback {
  void preTransactionFlush(LockID lockID);
}
