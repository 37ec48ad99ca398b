// Stand-in for the client core's TCMap.
package com.tc.object.bytecode;

import java.util.Collection;
import java.util.Map;

public interface TCMap {
  Collection<Map.Entry> __tc_getAllEntriesSnapshot();
}
