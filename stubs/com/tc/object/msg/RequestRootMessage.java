// Stand-in for the client core's RequestRootMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;

public class RequestRootMessage extends TCMessage {
  private String rootName;

  public void initialize(String name) {
    this.rootName = name;
  }

  public String getRootName() {
    return rootName;
  }
}
