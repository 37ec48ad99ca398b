package com.tc.object.tx;

/**
 * The part of a transaction bound for one server group.
 */
public interface ClientGroupTransaction extends ClientTransaction {

  /**
   * The high-water-mark vector shared by every part of the transaction, one mark per group in
   * OrderedGroupIDs order.
   */
  public long[] getHighWaterMarkForGroups();
}
