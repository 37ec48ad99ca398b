// Stand-in for the client core's L1ServerMapLocalCacheManager.
package com.tc.object.servermap.localcache;

public interface L1ServerMapLocalCacheManager {
}
