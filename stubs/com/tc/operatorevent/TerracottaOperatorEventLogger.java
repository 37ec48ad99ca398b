// Stand-in for the client core's TerracottaOperatorEventLogger.
package com.tc.operatorevent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TerracottaOperatorEventLogger {
  private final List<OperatorEventCallback> callbacks = new CopyOnWriteArrayList<OperatorEventCallback>();

  public void registerEventCallback(OperatorEventCallback callback) {
    callbacks.add(callback);
  }

  public void fireOperatorEvent(OperatorEvent event) {
    for (OperatorEventCallback callback : callbacks) {
      callback.logOperatorEvent(event);
    }
  }
}
