// Stand-in for the client core's ClientHandshakeMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;
import com.tc.object.ObjectID;

import java.util.HashSet;
import java.util.Set;

public class ClientHandshakeMessage extends TCMessage {
  private final Set<ObjectID> objectIDs = new HashSet<ObjectID>();
  private String clientVersion;
  private boolean enterpriseClient;
  private long serverHighWaterMark;

  public void setClientVersion(String clientVersion) {
    this.clientVersion = clientVersion;
  }

  public void setEnterpriseClient(boolean isEnterpriseClient) {
    this.enterpriseClient = isEnterpriseClient;
  }

  public boolean isEnterpriseClient() {
    return enterpriseClient;
  }

  public void setServerHighWaterMark(long serverHighWaterMark) {
    this.serverHighWaterMark = serverHighWaterMark;
  }

  public long getServerHighWaterMark() {
    return serverHighWaterMark;
  }

  public Set<ObjectID> getObjectIDs() {
    return objectIDs;
  }
}
