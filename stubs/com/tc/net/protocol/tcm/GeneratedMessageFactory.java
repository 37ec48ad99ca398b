// Stand-in for the client core's GeneratedMessageFactory.
package com.tc.net.protocol.tcm;

public interface GeneratedMessageFactory {
}
