// Stand-in for the client core's TransactionBatchFactory.
package com.tc.object.tx;

import com.tc.net.GroupID;

public interface TransactionBatchFactory {
  ClientTransactionBatch nextBatch(GroupID groupID);
}
