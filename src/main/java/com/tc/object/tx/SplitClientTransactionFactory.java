/*
 * Builds the per-group SplitClientTransactionImpl that commit sends to one group, carrying the
 * coordinator, that group's objects and notifies, and shared high-water marks.
 */
package com.tc.object.tx;

import com.tc.net.GroupID;
import com.tc.object.locks.Notify;

import java.util.List;
import java.util.Set;

public class SplitClientTransactionFactory {
  public ClientTransaction newInstance(ClientTransaction txn, GroupID coordinator, GroupID gid, Set oids,
                                       List<Notify> notifiesList, long[] highWaterMarks) {
    return new SplitClientTransactionImpl(txn, coordinator, gid, oids, notifiesList, highWaterMarks);
  }
}
