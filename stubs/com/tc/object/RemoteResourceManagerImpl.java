// Stand-in for the client core's resource manager.
package com.tc.object;

import com.tc.abortable.AbortableOperationManager;
import com.tc.net.GroupID;

public class RemoteResourceManagerImpl implements RemoteResourceManager {
  private static final long MAX_THROTTLE_MILLIS = 100;

  private boolean throwException;
  private float throttle;

  public RemoteResourceManagerImpl(AbortableOperationManager abortableOperationManager) {
    //
  }

  public synchronized void handleThrottleMessage(GroupID groupID, boolean exception, float throttleAmount) {
    this.throwException = exception;
    this.throttle = throttleAmount;
  }

  public void throttleIfNecessary() {
    long sleep;
    synchronized (this) {
      if (throwException) { throw new IllegalStateException("Server resources are exhausted; change refused"); }
      sleep = (long) (throttle * MAX_THROTTLE_MILLIS);
    }
    if (sleep > 0) {
      try {
        Thread.sleep(sleep);
      } catch (InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
