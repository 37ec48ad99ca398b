// Stand-in for the client core's ClientID.
package com.tc.net;

import java.io.Serializable;

public class ClientID implements NodeID, Serializable {
  private final long id;

  public ClientID(long id) {
    this.id = id;
  }

  public long toLong() {
    return id;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ClientID && ((ClientID) o).id == id;
  }

  @Override
  public int hashCode() {
    return (int) id;
  }

  @Override
  public String toString() {
    return "ClientID[" + id + "]";
  }
}
