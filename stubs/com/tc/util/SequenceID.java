// Stand-in for the client core's SequenceID.
package com.tc.util;

public class SequenceID {
  public static final SequenceID NULL_ID = new SequenceID(-1);

  private final long id;

  public SequenceID(long id) {
    this.id = id;
  }

  public boolean isNull() {
    return id < 0;
  }

  public long toLong() {
    return id;
  }

  @Override
  public String toString() {
    return "SequenceID[" + id + "]";
  }
}
