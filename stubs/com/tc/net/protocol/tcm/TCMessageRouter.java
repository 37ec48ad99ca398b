// Stand-in for the client core's TCMessageRouter.
package com.tc.net.protocol.tcm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TCMessageRouter {
  private final Map<TCMessageType, TCMessageSink> routes = new ConcurrentHashMap<TCMessageType, TCMessageSink>();

  public void routeMessageType(TCMessageType type, TCMessageSink sink) {
    routes.put(type, sink);
  }

  public void putMessage(TCMessage message) {
    TCMessageSink sink = routes.get(message.getMessageType());
    if (sink == null) { throw new IllegalStateException("No route for " + message.getMessageType()); }
    sink.putMessage(message);
  }
}
