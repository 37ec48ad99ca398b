// Stand-in for the client core's DistributedObjectClient.
package com.tc.object;

public class DistributedObjectClient {
}
