// Stand-in for the client core's TerracottaOperatorEventCallbackLogger.
package com.tc.operatorevent;

import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;

public class TerracottaOperatorEventCallbackLogger implements OperatorEventCallback {
  private static final TCLogger LOGGER = TCLogging.getLogger(TerracottaOperatorEventCallbackLogger.class);

  public void logOperatorEvent(OperatorEvent event) {
    LOGGER.warn("Operator event: " + event);
  }
}
