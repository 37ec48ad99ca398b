// Stand-in for the client core's RequestManagedObjectMessageFactory.
package com.tc.object.msg;

import com.tc.net.NodeID;

public interface RequestManagedObjectMessageFactory {
  RequestManagedObjectMessage newRequestManagedObjectMessage(NodeID remoteNode);
}
