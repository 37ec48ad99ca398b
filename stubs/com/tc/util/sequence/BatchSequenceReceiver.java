// Stand-in for the client core's BatchSequenceReceiver.
package com.tc.util.sequence;

public interface BatchSequenceReceiver {
  void setNextBatch(long start, long end);
}
