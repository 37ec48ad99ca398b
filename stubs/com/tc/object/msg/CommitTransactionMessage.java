// Stand-in for the client core's CommitTransactionMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;

import java.util.List;

public class CommitTransactionMessage extends TCMessage {
  private List<byte[]> transactions;

  public void setTransactions(List<byte[]> transactions) {
    this.transactions = transactions;
  }

  public List<byte[]> getTransactions() {
    return transactions;
  }
}
