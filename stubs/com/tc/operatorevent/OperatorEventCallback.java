// Stand-in for the client core's OperatorEventCallback.
package com.tc.operatorevent;

public interface OperatorEventCallback {
  void logOperatorEvent(OperatorEvent event);
}
