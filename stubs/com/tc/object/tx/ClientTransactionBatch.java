// Stand-in for the client core's ClientTransactionBatch.
package com.tc.object.tx;

import com.tc.util.SequenceID;

public interface ClientTransactionBatch {
  TransactionBuffer addTransaction(ClientTransaction txn, SequenceID sequenceID);

  void send();
}
