// Stand-in for the client core's ClusterMetaDataResponseMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;
import com.tc.object.locks.ThreadID;

public class ClusterMetaDataResponseMessage extends TCMessage {
  private final ThreadID threadID;
  private final Object response;

  public ClusterMetaDataResponseMessage(ThreadID threadID, Object response) {
    this.threadID = threadID;
    this.response = response;
  }

  public ThreadID getThreadID() {
    return threadID;
  }

  public Object getResponse() {
    return response;
  }
}
