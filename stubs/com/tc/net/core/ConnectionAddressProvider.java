// Stand-in for the client core's ConnectionAddressProvider.
package com.tc.net.core;

public class ConnectionAddressProvider {
  private final ConnectionInfo[] connectionInfos;

  public ConnectionAddressProvider(ConnectionInfo[] connectionInfos) {
    this.connectionInfos = connectionInfos;
  }

  public ConnectionInfo[] getConnectionInfos() {
    return connectionInfos;
  }

  public int getGroupId() {
    return connectionInfos[0].getGroupId();
  }
}
