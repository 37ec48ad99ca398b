// Stand-in for the client core's TCServerMap.
package com.tc.object.bytecode;

public interface TCServerMap extends Manageable {
}
