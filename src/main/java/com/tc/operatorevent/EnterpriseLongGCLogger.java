package com.tc.operatorevent;

import com.tc.runtime.logging.LongGCLogger;

/**
 * Long GC logger of the enterprise client: a collection longer than the timeout also becomes an
 * operator event.
 */
public class EnterpriseLongGCLogger extends LongGCLogger {

  public EnterpriseLongGCLogger(long gcTimeOut) {
    super(gcTimeOut);
  }

  @Override
  protected void fireLongGCEvent(String collectorName, long durationMillis) {
    // The base logger runs first, so its entry comes before the operator event.
    super.fireLongGCEvent(collectorName, durationMillis);
    TerracottaOperatorEventLogging.getEventLogger()
        .fireOperatorEvent(new OperatorEvent("Long GC: " + collectorName + " took " + durationMillis + " ms"));
  }
}
