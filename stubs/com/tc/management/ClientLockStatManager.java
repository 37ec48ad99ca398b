// Stand-in for the client core's ClientLockStatManager.
package com.tc.management;

public interface ClientLockStatManager {
}
