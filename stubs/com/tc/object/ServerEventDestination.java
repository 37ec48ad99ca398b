// Stand-in for the client core's ServerEventDestination.
package com.tc.object;

import com.tc.server.ServerEvent;

public interface ServerEventDestination {
  String getDestinationName();

  void handleServerEvent(ServerEvent event);
}
