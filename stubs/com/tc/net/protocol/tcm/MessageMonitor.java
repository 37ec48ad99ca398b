// Stand-in for the client core's MessageMonitor.
package com.tc.net.protocol.tcm;

public interface MessageMonitor {
}
