package com.tc.object.locks;

import com.tc.net.GroupID;
import com.tc.net.OrderedGroupIDs;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Maps each lock to one server group by a stable hash of its id, so every client, and the lock,
 * transaction and lock-stats managers, agree on the group of a lock.
 */
public class EnterpriseLockDistributionStrategy {

  private final OrderedGroupIDs groupIDs;

  public EnterpriseLockDistributionStrategy(OrderedGroupIDs groupIDs) {
    this.groupIDs = groupIDs;
  }

  public GroupID getGroupIDFor(LockID lockID) {
    // Masking the sign bit keeps the index non-negative, even for Integer.MIN_VALUE. Hash -7 masks
    // to 2147483641, which gives index 1 with two groups. With no groups, % 0 throws
    // ArithmeticException.
    return groupIDs.getGroup((lockID.hashCode() & Integer.MAX_VALUE) % groupIDs.length());
  }

  /**
   * Each notify goes to the group of its lock.
   */
  public SortedMap<GroupID, List<Notify>> segregateNotifies2Groups(List<Notify> notifies) {
    SortedMap<GroupID, List<Notify>> groups2Notifies = new TreeMap<GroupID, List<Notify>>();
    for (Notify notify : notifies) {
      GroupID gid = getGroupIDFor(notify.getLockID());
      if (!groups2Notifies.containsKey(gid)) {
        groups2Notifies.put(gid, new ArrayList<Notify>());
      }
      groups2Notifies.get(gid).add(notify);
    }
    return groups2Notifies;
  }
}
