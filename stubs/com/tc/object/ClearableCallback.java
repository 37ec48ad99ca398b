// Stand-in for the client core's ClearableCallback.
package com.tc.object;

public interface ClearableCallback {
  void cleanup();
}
