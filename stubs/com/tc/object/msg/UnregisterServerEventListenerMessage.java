// Stand-in for the client core's UnregisterServerEventListenerMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;

public class UnregisterServerEventListenerMessage extends TCMessage {
  private String destination;

  public void initialize(String destinationName) {
    this.destination = destinationName;
  }

  public String getDestination() {
    return destination;
  }
}
