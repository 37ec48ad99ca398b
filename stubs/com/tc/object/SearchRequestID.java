// Stand-in for the client core's SearchRequestID.
package com.tc.object;

public class SearchRequestID {
  private final long requestID;

  public SearchRequestID(long requestID) {
    this.requestID = requestID;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SearchRequestID && ((SearchRequestID) o).requestID == requestID;
  }

  @Override
  public int hashCode() {
    return (int) requestID;
  }

  @Override
  public String toString() {
    return "SearchRequestID[" + requestID + "]";
  }
}
