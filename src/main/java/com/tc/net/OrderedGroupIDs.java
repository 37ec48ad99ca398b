package com.tc.net;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * The server groups a client is connected to, in ascending GroupID order, so an index names the
 * same group everywhere it is used.
 */
public class OrderedGroupIDs {

  private final GroupID[] groupIDs;

  public OrderedGroupIDs(GroupID[] groupIDs) {
    // Cloned before sorting, so the caller's array keeps its order.
    this.groupIDs = groupIDs.clone();
    Arrays.sort(this.groupIDs);
  }

  public GroupID[] getGroupIDs() {
    // Returns a copy, so callers cannot disturb the order that binarySearch needs.
    return groupIDs.clone();
  }

  public int length() {
    return groupIDs.length;
  }

  public GroupID getGroup(int index) {
    return groupIDs[index];
  }

  public Set<GroupID> getGroupIDSet() {
    return new TreeSet<GroupID>(Arrays.asList(groupIDs));
  }

  /**
   * Negative when groupID is not one of these groups.
   */
  public int getGroupIDIndex(GroupID groupID) {
    // binarySearch returns -(insertion point) - 1 for an absent group.
    return Arrays.binarySearch(groupIDs, groupID);
  }

  @Override
  public String toString() {
    return Arrays.toString(groupIDs);
  }
}
