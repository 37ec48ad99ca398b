// Stand-in for the client core's DsoNodeInternal.
package com.tcclient.cluster;

import com.tc.net.NodeID;

public interface DsoNodeInternal {
  NodeID getNodeID();
}
