// Stand-in for the client core's ConnectionPolicy.
package com.tc.net.protocol.transport;

public interface ConnectionPolicy {
}
