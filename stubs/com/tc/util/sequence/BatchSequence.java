// Stand-in for the client core's BatchSequence.
package com.tc.util.sequence;

public class BatchSequence implements BatchSequenceReceiver {
  private final BatchSequenceProvider provider;
  private final int batchSize;
  private long current = 0;
  private long end = 0;

  public BatchSequence(BatchSequenceProvider provider, int batchSize) {
    this.provider = provider;
    this.batchSize = batchSize;
  }

  public BatchSequenceProvider getProvider() {
    return provider;
  }

  public synchronized long next() {
    if (current >= end) {
      provider.requestBatch(this, batchSize);
      while (current >= end) {
        try {
          wait();
        } catch (InterruptedException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return current++;
  }

  public synchronized void setNextBatch(long start, long batchEnd) {
    this.current = start;
    this.end = batchEnd;
    notifyAll();
  }
}
