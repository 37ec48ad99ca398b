// Stand-in for the client core's Manageable.
package com.tc.object.bytecode;

import com.tc.object.TCObject;

public interface Manageable {
  TCObject __tc_managed();
}
