// Stand-in for the client core's object id.
package com.tc.object;

import java.io.Serializable;

public class ObjectID implements Serializable {
  public static final ObjectID NULL_ID = new ObjectID(-1L);

  private final long id;

  public ObjectID(long id) {
    this.id = id;
  }

  public ObjectID(long id, int groupID) {
    this(((long) groupID << 56) | id);
  }

  public int getGroupID() {
    return (int) (id >>> 56);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ObjectID && ((ObjectID) o).id == id;
  }

  @Override
  public int hashCode() {
    return (int) (id ^ (id >>> 32));
  }

  @Override
  public String toString() {
    return "ObjectID=[" + getGroupID() + ":" + (id & 0xFFFFFFFFFFFFFFL) + "]";
  }
}
