// Stand-in for the client core's ClientLockManagerConfig.
package com.tc.object.locks;

public interface ClientLockManagerConfig {
}
