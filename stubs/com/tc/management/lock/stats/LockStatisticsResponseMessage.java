// Stand-in for the client core's LockStatisticsResponseMessage.
package com.tc.management.lock.stats;

public interface LockStatisticsResponseMessage {
}
