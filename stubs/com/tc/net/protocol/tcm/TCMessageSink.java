// Stand-in for the client core's TCMessageSink.
package com.tc.net.protocol.tcm;

public interface TCMessageSink {
  void putMessage(TCMessage message);
}
