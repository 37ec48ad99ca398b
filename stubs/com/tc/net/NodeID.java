// Stand-in for the client core's NodeID.
package com.tc.net;

public interface NodeID {
}
