// Stand-in for the client core's ConnectionInfoConfig.
package com.tc.object.config;

import com.tc.net.core.ConnectionInfo;

public class ConnectionInfoConfig {
  private final ConnectionInfo[] connectionInfos;

  public ConnectionInfoConfig(ConnectionInfo[] connectionInfos) {
    this.connectionInfos = connectionInfos;
  }

  public ConnectionInfo[] getConnectionInfos() {
    return connectionInfos;
  }
}
