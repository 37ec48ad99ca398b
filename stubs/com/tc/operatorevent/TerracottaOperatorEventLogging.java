// Stand-in for the client core's TerracottaOperatorEventLogging.
package com.tc.operatorevent;

public class TerracottaOperatorEventLogging {
  private static final TerracottaOperatorEventLogger EVENT_LOGGER = new TerracottaOperatorEventLogger();

  public static TerracottaOperatorEventLogger getEventLogger() {
    return EVENT_LOGGER;
  }
}
