// Stand-in for the client core's BatchSequenceProvider.
package com.tc.util.sequence;

public interface BatchSequenceProvider {
  void requestBatch(BatchSequenceReceiver receiver, int size);
}
