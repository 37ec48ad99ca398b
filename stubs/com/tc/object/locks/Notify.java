// Stand-in for the client core's Notify.
package com.tc.object.locks;

import java.io.Serializable;

public class Notify implements Serializable {
  private final LockID lockID;
  private final ThreadID threadID;
  private final boolean all;

  public Notify(LockID lockID, ThreadID threadID, boolean all) {
    this.lockID = lockID;
    this.threadID = threadID;
    this.all = all;
  }

  public LockID getLockID() {
    return lockID;
  }

  @Override
  public String toString() {
    return "Notify[" + lockID + ", " + threadID + (all ? ", all]" : "]");
  }
}
