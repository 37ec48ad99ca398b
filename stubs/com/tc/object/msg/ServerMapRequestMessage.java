// Stand-in for the client core's ServerMapRequestMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;
import com.tc.object.ObjectID;
import com.tc.object.ServerMapRequestID;

import java.util.Collection;

public class ServerMapRequestMessage extends TCMessage {
  private ServerMapRequestID requestID;
  private Collection<ObjectID> mapIDs;
  private Collection<Object> keys;

  public void initialize(ServerMapRequestID id, Collection<ObjectID> maps, Collection<Object> requestedKeys) {
    this.requestID = id;
    this.mapIDs = maps;
    this.keys = requestedKeys;
  }

  public ServerMapRequestID getRequestID() {
    return requestID;
  }

  public Collection<ObjectID> getMapIDs() {
    return mapIDs;
  }

  public Collection<Object> getKeys() {
    return keys;
  }
}
