// Stand-in for the client core's NodesWithKeysMessageFactory.
package com.tc.object.msg;

public interface NodesWithKeysMessageFactory {
  NodesWithKeysMessage newNodesWithKeysMessage();
}
