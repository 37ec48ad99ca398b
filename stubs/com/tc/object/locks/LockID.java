// Stand-in for the client core's LockID.
package com.tc.object.locks;

import java.io.Serializable;

public class LockID implements Serializable {
  private final String name;

  public LockID(String name) {
    this.name = name;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof LockID && ((LockID) o).name.equals(name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public String toString() {
    return "LockID[" + name + "]";
  }
}
