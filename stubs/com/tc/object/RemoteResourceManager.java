// Stand-in for the client core's RemoteResourceManager.
package com.tc.object;

import com.tc.net.GroupID;

public interface RemoteResourceManager {
  void handleThrottleMessage(GroupID groupID, boolean exception, float throttle);

  void throttleIfNecessary();
}
