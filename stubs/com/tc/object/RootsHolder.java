// Stand-in for the client core's RootsHolder.
package com.tc.object;

import com.tc.net.GroupID;

public class RootsHolder {
  public RootsHolder(GroupID[] groupIDs) {
    //
  }
}
