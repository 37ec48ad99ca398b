// Stand-in for the client core's LockFlushCallback.
package com.tc.object.locks;

public interface LockFlushCallback {
  void transactionsForLockFlushed(LockID id);
}
