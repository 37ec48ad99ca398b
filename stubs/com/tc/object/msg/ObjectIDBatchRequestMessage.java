// Stand-in for the client core's ObjectIDBatchRequestMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;

public class ObjectIDBatchRequestMessage extends TCMessage {
  private int batchSize;

  public void initialize(int size) {
    this.batchSize = size;
  }

  public int getBatchSize() {
    return batchSize;
  }
}
