// Stand-in for the client core's TerracottaOperatorEventsMBean.
package com.tc.management.beans;

import com.tc.operatorevent.OperatorEvent;
import com.tc.operatorevent.OperatorEventCallback;

import java.util.List;

public interface TerracottaOperatorEventsMBean extends OperatorEventCallback {
  List<OperatorEvent> getOperatorEvents();
}
