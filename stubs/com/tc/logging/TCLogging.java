// Stand-in for the client core's TCLogging.
package com.tc.logging;

import java.util.logging.Logger;

public class TCLogging {

  public static TCLogger getLogger(Class<?> clazz) {
    final Logger logger = Logger.getLogger(clazz.getName());
    return new TCLogger() {
      public void warn(Object message) {
        logger.warning(String.valueOf(message));
      }
    };
  }
}
