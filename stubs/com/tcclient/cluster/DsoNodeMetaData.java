// Stand-in for the client core's DsoNodeMetaData.
package com.tcclient.cluster;

import java.io.Serializable;

public class DsoNodeMetaData implements Serializable {
  private final String ip;
  private final String hostname;

  public DsoNodeMetaData(String ip, String hostname) {
    this.ip = ip;
    this.hostname = hostname;
  }

  public String getHostname() {
    return hostname;
  }

  @Override
  public String toString() {
    return hostname + "/" + ip;
  }
}
