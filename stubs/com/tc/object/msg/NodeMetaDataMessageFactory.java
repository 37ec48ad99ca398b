// Stand-in for the client core's NodeMetaDataMessageFactory.
package com.tc.object.msg;

public interface NodeMetaDataMessageFactory {
  NodeMetaDataMessage newNodeMetaDataMessage();
}
