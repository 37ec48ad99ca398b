// Stand-in for the client core's TCObjectFactory.
package com.tc.object;

public interface TCObjectFactory {
}
