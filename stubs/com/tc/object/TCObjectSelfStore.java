// Stand-in for the client core's TCObjectSelfStore.
package com.tc.object;

public interface TCObjectSelfStore {
}
