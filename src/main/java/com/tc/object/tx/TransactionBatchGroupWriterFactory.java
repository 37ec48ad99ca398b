/*
 * Creates a group batch writer for each nextBatch call, with folding always forced off. Batch IDs
 * come from one shared counter.
 */
package com.tc.object.tx;

import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;
import com.tc.net.GroupID;
import com.tc.object.dna.api.DNAEncodingInternal;
import com.tc.object.dna.impl.ObjectStringSerializerImpl;
import com.tc.object.msg.CommitTransactionMessageFactory;

import java.util.concurrent.atomic.AtomicLong;

public class TransactionBatchGroupWriterFactory implements TransactionBatchFactory {

  private static final TCLogger        logger = TCLogging.getLogger(TransactionBatchGroupWriterFactory.class);

  private final CommitTransactionMessageFactory messageFactory;
  private final ClientTransactionBatchWriter.FoldingConfig foldingConfig;
  private final DNAEncodingInternal             encoding;
  /**
   * incrementAndGet makes the first batch ID 1 and keeps IDs unique across threads.
   */
  private final AtomicLong             batchIDSequence = new AtomicLong(0);


  public TransactionBatchGroupWriterFactory(CommitTransactionMessageFactory messageFactory,
                                            DNAEncodingInternal encoding, ClientTransactionBatchWriter.FoldingConfig foldingConfig) {
    this.messageFactory = messageFactory;
    this.encoding = encoding;
    // Keeps the configured object and lock limits but forces folding to false, which
    // TransactionBatchGroupWriter requires.
    this.foldingConfig = new ClientTransactionBatchWriter.FoldingConfig(false, foldingConfig.getObjectLimit(),
                                                                        foldingConfig.getLockLimit());
    if(foldingConfig.isFoldingEnabled()) {
      logger.warn("Transaction Folding in disabled in active-active configuration eventhough its enabled in the config !");
    }
  }

  public ClientTransactionBatch nextBatch(GroupID groupID) {
    // Each batch gets its own ObjectStringSerializerImpl, so string tables are not shared between
    // batches.
    return new TransactionBatchGroupWriter(groupID, new TxnBatchID(batchIDSequence.incrementAndGet()),
                                           new ObjectStringSerializerImpl(), this.encoding, this.messageFactory, foldingConfig);
  }

  public boolean isFoldingSupported() {
    // Always false, because the stored config is built with folding turned off.
    return this.foldingConfig.isFoldingEnabled();
  }

}
