// Stand-in for the client core's ToggleableReferenceManager.
package com.tc.util;

public interface ToggleableReferenceManager {
}
