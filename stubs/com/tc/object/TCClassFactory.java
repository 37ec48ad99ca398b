// Stand-in for the client core's TCClassFactory.
package com.tc.object;

public interface TCClassFactory {
}
