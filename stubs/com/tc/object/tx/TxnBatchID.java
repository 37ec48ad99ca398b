// Stand-in for the client core's TxnBatchID.
package com.tc.object.tx;

public class TxnBatchID {
  private final long id;

  public TxnBatchID(long id) {
    this.id = id;
  }
}
