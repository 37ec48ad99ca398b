// Stand-in for the client core's ConnectionInfo.
package com.tc.net.core;

public class ConnectionInfo {
  private final String hostname;
  private final int port;
  private final int groupId;
  private final String groupName;

  public ConnectionInfo(String hostname, int port, int groupId, String groupName) {
    this.hostname = hostname;
    this.port = port;
    this.groupId = groupId;
    this.groupName = groupName;
  }

  public String getHostname() {
    return hostname;
  }

  public int getPort() {
    return port;
  }

  public int getGroupId() {
    return groupId;
  }

  public String getGroupName() {
    return groupName;
  }
}
