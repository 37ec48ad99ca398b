// Stand-in for the client core's ServerEventMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;
import com.tc.server.ServerEvent;

public class ServerEventMessage extends TCMessage {
  private final ServerEvent event;

  public ServerEventMessage(ServerEvent event) {
    this.event = event;
  }

  public ServerEvent getEvent() {
    return event;
  }
}
