// Stand-in for the client core's ThreadID.
package com.tc.object.locks;

import java.io.Serializable;

public class ThreadID implements Serializable {
  private final long id;

  public ThreadID(long id) {
    this.id = id;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ThreadID && ((ThreadID) o).id == id;
  }

  @Override
  public int hashCode() {
    return (int) id;
  }

  @Override
  public String toString() {
    return "ThreadID[" + id + "]";
  }
}
