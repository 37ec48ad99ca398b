/*
 * Hands out search request IDs from one atomic counter, so the first ID is 1 and concurrent
 * callers never receive the same value.
 */
package com.tc.object;

import java.util.concurrent.atomic.AtomicLong;

public class SearchRequestIDGenerator {
  private AtomicLong requestID = new AtomicLong(0L);

  public SearchRequestID getNextRequestID() {
    return new SearchRequestID(requestID.incrementAndGet());
  }
}
