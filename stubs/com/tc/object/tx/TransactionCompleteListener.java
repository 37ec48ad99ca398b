// Stand-in for the client core's TransactionCompleteListener.
package com.tc.object.tx;

public interface TransactionCompleteListener {
  void transactionComplete(TransactionID txnID);
}
