// Stand-in for the client core's TCLogger.
package com.tc.logging;

public interface TCLogger {
  void warn(Object message);
}
