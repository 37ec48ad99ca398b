// Stand-in for the client core's DsoClusterInternalEventsGun.
package com.tcclient.cluster;

public interface DsoClusterInternalEventsGun {
}
