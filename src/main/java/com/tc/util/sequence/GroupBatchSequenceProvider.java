package com.tc.util.sequence;

import com.tc.object.idprovider.impl.RemoteObjectIDBatchSequenceProvider;

import java.util.LinkedList;

/**
 * The one provider of every group's id sequence: it asks the remote provider (the coordinator)
 * for each batch and hands the batches back, as they arrive, to the sequences in the order they
 * asked.
 */
public class GroupBatchSequenceProvider implements BatchSequenceProvider, BatchSequenceReceiver {

  private final RemoteObjectIDBatchSequenceProvider remoteIDProvider;
  private final LinkedList<BatchSequenceReceiver> waiting = new LinkedList<BatchSequenceReceiver>();

  /**
   * Each sequence asks for its own share, so the total requestSize is not kept.
   */
  public GroupBatchSequenceProvider(RemoteObjectIDBatchSequenceProvider remoteIDProvider, int requestSize) {
    this.remoteIDProvider = remoteIDProvider;
  }

  public void requestBatch(BatchSequenceReceiver receiver, int size) {
    synchronized (this) {
      // Queued before the request goes out, so a batch that comes back at once finds its receiver.
      waiting.add(receiver);
    }
    remoteIDProvider.requestBatch(this, size);
  }

  public void setNextBatch(long start, long end) {
    BatchSequenceReceiver receiver;
    synchronized (this) {
      // Batches must come back in request order. One with nobody waiting throws
      // NoSuchElementException.
      receiver = waiting.removeFirst();
    }
    // Called outside the lock, so the receiver's work doesn't hold up other requests.
    receiver.setNextBatch(start, end);
  }
}
