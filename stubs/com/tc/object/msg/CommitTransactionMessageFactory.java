// Stand-in for the client core's CommitTransactionMessageFactory.
package com.tc.object.msg;

import com.tc.net.NodeID;

public interface CommitTransactionMessageFactory {
  CommitTransactionMessage newCommitTransactionMessage(NodeID remoteNode);
}
