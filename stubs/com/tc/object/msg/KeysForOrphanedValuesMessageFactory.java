// Stand-in for the client core's KeysForOrphanedValuesMessageFactory.
package com.tc.object.msg;

import com.tc.net.NodeID;

public interface KeysForOrphanedValuesMessageFactory {
  KeysForOrphanedValuesMessage newKeysForOrphanedValuesMessage(NodeID remoteNode);
}
