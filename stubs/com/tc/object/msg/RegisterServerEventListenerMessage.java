// Stand-in for the client core's RegisterServerEventListenerMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;
import com.tc.server.ServerEventType;

import java.util.Set;

public class RegisterServerEventListenerMessage extends TCMessage {
  private String destination;
  private Set<ServerEventType> eventTypes;

  public void initialize(String destinationName, Set<ServerEventType> listenTo) {
    this.destination = destinationName;
    this.eventTypes = listenTo;
  }

  public String getDestination() {
    return destination;
  }

  public Set<ServerEventType> getEventTypes() {
    return eventTypes;
  }
}
