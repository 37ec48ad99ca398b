// Stand-in for the client core's ServerMapRequestID.
package com.tc.object;

public class ServerMapRequestID {
  private final long id;

  public ServerMapRequestID(long id) {
    this.id = id;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ServerMapRequestID && ((ServerMapRequestID) o).id == id;
  }

  @Override
  public int hashCode() {
    return (int) id;
  }
}
