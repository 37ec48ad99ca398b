// Stand-in for the client core's GroupID.
package com.tc.net;

import java.io.Serializable;

public class GroupID implements NodeID, Comparable<GroupID>, Serializable {
  public static final GroupID ALL_GROUPS = new GroupID(-1);

  private final int id;

  public GroupID(int id) {
    this.id = id;
  }

  public int toInt() {
    return id;
  }

  public int compareTo(GroupID o) {
    return id < o.id ? -1 : (id == o.id ? 0 : 1);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof GroupID && ((GroupID) o).id == id;
  }

  @Override
  public int hashCode() {
    return id;
  }

  @Override
  public String toString() {
    return "GroupID[" + id + "]";
  }
}
