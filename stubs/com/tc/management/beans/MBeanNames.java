// Stand-in for the client core's MBeanNames.
package com.tc.management.beans;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class MBeanNames {
  public static final ObjectName OPERATOR_EVENTS_PUBLIC = name("com.tc:type=OperatorEvents,name=Public");

  private static ObjectName name(String name) {
    try {
      return new ObjectName(name);
    } catch (MalformedObjectNameException e) {
      throw new IllegalStateException(e);
    }
  }
}
