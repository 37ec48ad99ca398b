// Stand-in for the client core's PreparedComponentsFromL2Connection.
package com.tc.object.bytecode.hook.impl;

import com.tc.object.config.ConnectionInfoConfig;

public class PreparedComponentsFromL2Connection {
  private final ConnectionInfoConfig[] configByGroup;

  public PreparedComponentsFromL2Connection(ConnectionInfoConfig[] configByGroup) {
    this.configByGroup = configByGroup;
  }

  public ConnectionInfoConfig[] createConnectionInfoConfigItemByGroup() {
    return configByGroup;
  }
}
