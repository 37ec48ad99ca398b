// Stand-in for the client core's ObjectIDBatchRequestResponseMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;

public class ObjectIDBatchRequestResponseMessage extends TCMessage {
  private final long batchStart;
  private final long batchEnd;

  public ObjectIDBatchRequestResponseMessage(long batchStart, long batchEnd) {
    this.batchStart = batchStart;
    this.batchEnd = batchEnd;
  }

  public long getBatchStart() {
    return batchStart;
  }

  public long getBatchEnd() {
    return batchEnd;
  }
}
