// Stand-in for the client core's transaction batch writer.
package com.tc.object.tx;

import com.tc.io.TCByteBufferOutputStream;
import com.tc.net.GroupID;
import com.tc.object.dna.api.DNAEncodingInternal;
import com.tc.object.dna.impl.ObjectStringSerializer;
import com.tc.object.msg.CommitTransactionMessage;
import com.tc.object.msg.CommitTransactionMessageFactory;
import com.tc.util.SequenceID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClientTransactionBatchWriter implements ClientTransactionBatch {
  private final GroupID groupID;
  private final ObjectStringSerializer serializer;
  private final DNAEncodingInternal encoding;
  private final CommitTransactionMessageFactory commitTransactionMessageFactory;
  private final List<TCByteBufferOutputStream> written = new ArrayList<TCByteBufferOutputStream>();

  public ClientTransactionBatchWriter(GroupID groupID, TxnBatchID batchID, ObjectStringSerializer serializer,
      DNAEncodingInternal encoding, CommitTransactionMessageFactory commitTransactionMessageFactory,
      FoldingConfig foldingConfig) {
    this.groupID = groupID;
    this.serializer = serializer;
    this.encoding = encoding;
    this.commitTransactionMessageFactory = commitTransactionMessageFactory;
  }

  public TransactionBuffer addTransaction(ClientTransaction txn, SequenceID sequenceID) {
    TCByteBufferOutputStream out = new TCByteBufferOutputStream();
    TransactionBuffer buffer = createTransactionBuffer(sequenceID, out, serializer, encoding, txn.getTransactionID());
    buffer.write(txn);
    written.add(out);
    return buffer;
  }

  protected TransactionBuffer createTransactionBuffer(SequenceID sid, TCByteBufferOutputStream newOutputStream,
      ObjectStringSerializer objectStringserializer, DNAEncodingInternal dnaEncoding, TransactionID txnID) {
    return new TransactionBufferImpl(sid, newOutputStream, objectStringserializer, dnaEncoding, txnID);
  }

  public void send() {
    List<byte[]> transactions = new ArrayList<byte[]>();
    for (TCByteBufferOutputStream out : written) {
      transactions.add(out.toByteArray());
    }
    CommitTransactionMessage message = commitTransactionMessageFactory.newCommitTransactionMessage(groupID);
    message.setTransactions(transactions);
    message.send();
  }

  public static class FoldingConfig {
    private final boolean foldingEnabled;
    private final int objectLimit;
    private final int lockLimit;

    public FoldingConfig(boolean foldingEnabled, int objectLimit, int lockLimit) {
      this.foldingEnabled = foldingEnabled;
      this.objectLimit = objectLimit;
      this.lockLimit = lockLimit;
    }

    public boolean isFoldingEnabled() {
      return foldingEnabled;
    }

    public int getObjectLimit() {
      return objectLimit;
    }

    public int getLockLimit() {
      return lockLimit;
    }
  }

  protected static class TransactionBufferImpl implements TransactionBuffer {
    private final SequenceID sequenceID;
    private final TCByteBufferOutputStream output;
    private final TransactionID txnID;

    public TransactionBufferImpl(SequenceID sequenceID, TCByteBufferOutputStream output,
        ObjectStringSerializer serializer, DNAEncodingInternal encoding, TransactionID txnID) {
      this.sequenceID = sequenceID;
      this.output = output;
      this.txnID = txnID;
    }

    /**
     * Header (transaction and sequence ids), then the additional header as a block of its own
     * length, then lock, new roots, changes, notifies and DMIs as one serialized array.
     */
    public int write(ClientTransaction txn) {
      output.writeLong(txnID.toLong());
      output.writeLong(sequenceID.toLong());
      TCByteBufferOutputStream header = new TCByteBufferOutputStream();
      writeAdditionalHeaderInformation(header, txn);
      output.writeInt(header.size());
      output.write(header.toByteArray(), 0, header.size());
      output.writeObject(new Object[] { txn.getLockID(), new HashMap(txn.getNewRoots()),
          new HashMap(txn.getChangeBuffers()), new ArrayList(txn.getNotifies()),
          new ArrayList(txn.getDmiDescriptors()) });
      return output.size();
    }

    protected void writeAdditionalHeaderInformation(TCByteBufferOutputStream out, ClientTransaction txn) {
      // nothing beyond the standard header
    }

    protected void writeLongArray(TCByteBufferOutputStream out, long[] array) {
      out.writeInt(array.length);
      for (long value : array) {
        out.writeLong(value);
      }
    }
  }
}
