package com.tc.object.idprovider.impl;

import com.tc.net.GroupID;
import com.tc.object.ObjectCreationStrategy;
import com.tc.object.ObjectID;
import com.tc.object.idprovider.api.ObjectIDProvider;
import com.tc.object.tx.ClientTransaction;
import com.tc.util.sequence.BatchSequence;

import java.util.HashMap;
import java.util.Map;

/**
 * A new object's id comes from the sequence of the group the strategy picks, and carries that
 * group.
 */
public class GroupObjectIDProviderImpl implements ObjectIDProvider {

  private final ObjectCreationStrategy strategy;
  private final Map<GroupID, BatchSequence> sequences = new HashMap<GroupID, BatchSequence>();

  /**
   * sequences[i] serves groupIDs[i].
   */
  public GroupObjectIDProviderImpl(ObjectCreationStrategy strategy, BatchSequence[] sequences, GroupID[] groupIDs) {
    this.strategy = strategy;
    for (int i = 0; i < groupIDs.length; i++) {
      // sequences must be at least as long as groupIDs. A repeated group id keeps the later
      // sequence.
      this.sequences.put(groupIDs[i], sequences[i]);
    }
  }

  public ObjectID next(ClientTransaction txn, Object pojo) {
    GroupID gid = strategy.getGroupForNewObject(txn, pojo);
    // A group the strategy picks that is not among groupIDs has no sequence and throws
    // NullPointerException.
    return new ObjectID(sequences.get(gid).next(), gid.toInt());
  }
}
