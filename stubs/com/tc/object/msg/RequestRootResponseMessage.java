// Stand-in for the client core's RequestRootResponseMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;
import com.tc.object.ObjectID;

public class RequestRootResponseMessage extends TCMessage {
  private final String rootName;
  private final ObjectID rootID;

  public RequestRootResponseMessage(String rootName, ObjectID rootID) {
    this.rootName = rootName;
    this.rootID = rootID;
  }

  public String getRootName() {
    return rootName;
  }

  public ObjectID getRootID() {
    return rootID;
  }
}
