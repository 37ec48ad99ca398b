// Stand-in for the client core's ServerMapResponseMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;
import com.tc.object.ObjectID;
import com.tc.object.ServerMapRequestID;

public class ServerMapResponseMessage extends TCMessage {
  private final ObjectID mapID;
  private final ServerMapRequestID requestID;
  private final Object result;

  public ServerMapResponseMessage(ObjectID mapID, ServerMapRequestID requestID, Object result) {
    this.mapID = mapID;
    this.requestID = requestID;
    this.result = result;
  }

  public ObjectID getMapID() {
    return mapID;
  }

  public ServerMapRequestID getRequestID() {
    return requestID;
  }

  public Object getResult() {
    return result;
  }
}
