// Stand-in for the client core's TransactionIDGenerator.
package com.tc.object.tx;

import java.util.concurrent.atomic.AtomicLong;

public class TransactionIDGenerator {
  private final AtomicLong current = new AtomicLong();

  public TransactionID nextTransactionID() {
    return new TransactionID(current.incrementAndGet());
  }
}
