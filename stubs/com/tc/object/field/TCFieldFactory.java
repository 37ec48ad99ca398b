// Stand-in for the client core's TCFieldFactory.
package com.tc.object.field;

import com.tc.object.config.DSOClientConfigHelper;

public class TCFieldFactory {
  public TCFieldFactory(DSOClientConfigHelper config) {
    //
  }
}
