// Stand-in for the client core's SearchRequestMessageFactory.
package com.tc.object.msg;

import com.tc.net.NodeID;

public interface SearchRequestMessageFactory {
  SearchQueryRequestMessage newSearchQueryRequestMessage(NodeID remoteNode);
}
