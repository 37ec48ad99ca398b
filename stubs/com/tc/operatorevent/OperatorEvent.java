// Stand-in for the client core's OperatorEvent.
package com.tc.operatorevent;

public class OperatorEvent {
  private final String message;

  public OperatorEvent(String message) {
    this.message = message;
  }

  @Override
  public String toString() {
    return message;
  }
}
