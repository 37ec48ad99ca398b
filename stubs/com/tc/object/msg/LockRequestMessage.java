// Stand-in for the client core's LockRequestMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;
import com.tc.object.locks.LockID;
import com.tc.object.locks.ThreadID;

public class LockRequestMessage extends TCMessage {
  private LockID lockID;
  private ThreadID threadID;
  private boolean unlock;

  public void initialize(LockID lock, ThreadID thread, boolean isUnlock) {
    this.lockID = lock;
    this.threadID = thread;
    this.unlock = isUnlock;
  }

  public LockID getLockID() {
    return lockID;
  }

  public ThreadID getThreadID() {
    return threadID;
  }

  public boolean isUnlock() {
    return unlock;
  }
}
