// Stand-in for the client core's LockResponseMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;
import com.tc.object.locks.LockID;
import com.tc.object.locks.ThreadID;

public class LockResponseMessage extends TCMessage {
  private final LockID lockID;
  private final ThreadID threadID;

  public LockResponseMessage(LockID lockID, ThreadID threadID) {
    this.lockID = lockID;
    this.threadID = threadID;
  }

  public LockID getLockID() {
    return lockID;
  }

  public ThreadID getThreadID() {
    return threadID;
  }
}
