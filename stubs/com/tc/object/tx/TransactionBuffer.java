// Stand-in for the client core's TransactionBuffer.
package com.tc.object.tx;

public interface TransactionBuffer {
  int write(ClientTransaction txn);
}
