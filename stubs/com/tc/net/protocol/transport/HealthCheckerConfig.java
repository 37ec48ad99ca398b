// Stand-in for the client core's HealthCheckerConfig.
package com.tc.net.protocol.transport;

public interface HealthCheckerConfig {
}
