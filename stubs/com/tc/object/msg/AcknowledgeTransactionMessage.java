// Stand-in for the client core's AcknowledgeTransactionMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;
import com.tc.object.tx.TransactionID;

public class AcknowledgeTransactionMessage extends TCMessage {
  private final TransactionID requestID;

  public AcknowledgeTransactionMessage(TransactionID requestID) {
    this.requestID = requestID;
  }

  public TransactionID getRequestID() {
    return requestID;
  }
}
