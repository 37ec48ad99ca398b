/*
 * Decides which server group a newly created object is assigned to.
 */
package com.tc.object;

import com.tc.net.GroupID;
import com.tc.object.tx.ClientTransaction;

public interface ObjectCreationStrategy {

  public GroupID getGroupForNewObject(ClientTransaction txn, Object pojo);
}
