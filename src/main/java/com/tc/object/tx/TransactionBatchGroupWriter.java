/*
 * Batch writer for group transactions that turns folding off and creates
 * TransactionBufferForGroups buffers. Each buffer reads the high-water marks from the
 * ClientGroupTransaction it writes and puts them into the header as a long array.
 */
package com.tc.object.tx;

import com.tc.io.TCByteBufferOutputStream;
import com.tc.net.GroupID;
import com.tc.object.dna.api.DNAEncodingInternal;
import com.tc.object.dna.impl.ObjectStringSerializer;
import com.tc.object.msg.CommitTransactionMessageFactory;
import com.tc.util.SequenceID;

public class TransactionBatchGroupWriter extends ClientTransactionBatchWriter {

  public TransactionBatchGroupWriter(GroupID groupID, TxnBatchID batchID, ObjectStringSerializer serializer,
                                     DNAEncodingInternal encoding, CommitTransactionMessageFactory commitTransactionMessageFactory,
                                     FoldingConfig foldingConfig) {
    super(groupID, batchID, serializer, encoding, commitTransactionMessageFactory, foldingConfig);
    // Fails fast when folding is on; the paired factory always passes a config with folding turned
    // off.
    if (foldingConfig.isFoldingEnabled()) { throw new AssertionError(
                                                                     "Transaction Folding is not supported in Active Active config"); }
  }

  protected TransactionBuffer createTransactionBuffer(SequenceID sid, TCByteBufferOutputStream newOutputStream,
                                                      ObjectStringSerializer objectStringserializer,
                                                      DNAEncodingInternal dnaEncoding, TransactionID txnID) {
    return new TransactionBufferForGroups(sid, newOutputStream, objectStringserializer, dnaEncoding, txnID);
  }

  protected final class TransactionBufferForGroups extends TransactionBufferImpl {

    private long[] highWaterMark;

    TransactionBufferForGroups(SequenceID sequenceID, TCByteBufferOutputStream output,
                               ObjectStringSerializer serializer, DNAEncodingInternal encoding, TransactionID txnID) {
      super(sequenceID, output, serializer, encoding, txnID);
    }

    @Override
    public int write(ClientTransaction txn) {
      // Every transaction written here must implement ClientGroupTransaction, or the cast throws
      // ClassCastException.
      ClientGroupTransaction cgt = (ClientGroupTransaction) txn;
      // Stored before super.write so that header writing during that call uses this transaction's
      // marks.
      this.highWaterMark = cgt.getHighWaterMarkForGroups();
      return super.write(txn);
    }

    protected void writeAdditionalHeaderInformation(TCByteBufferOutputStream out, ClientTransaction txn) {
      // Appends the array captured in write to the header.
      writeLongArray(out, this.highWaterMark);
    }

    public long[] getHighWaterMarkForGroups() {
      return this.highWaterMark;
    }

  }

}
