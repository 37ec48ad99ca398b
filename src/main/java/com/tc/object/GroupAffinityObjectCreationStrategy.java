/*
 * Object creation strategy that places every new object in one configured server group, ignoring
 * both the transaction and the object passed in.
 */
package com.tc.object;

import com.tc.net.GroupID;
import com.tc.object.tx.ClientTransaction;
import com.tc.properties.TCPropertiesImpl;

import java.util.Map;

public class GroupAffinityObjectCreationStrategy implements ObjectCreationStrategy {

  /**
   * Static final, so the group name is read from properties only once, when the class loads.
   */
  private static final String GROUP_AFFINITY = TCPropertiesImpl.getProperties()
      .getProperty("l1.serverarray.objectCreationStrategy.groupAffinity.groupName");

  private final GroupID       affinityGroupID;

  public GroupAffinityObjectCreationStrategy(Map<String, GroupID> serverGroups) {
    final GroupID groupID = serverGroups.get(GROUP_AFFINITY);
    // An unknown group name makes construction fail with an AssertionError instead of falling back
    // to some other group.
    if (groupID == null) { throw new AssertionError("Mirror Group " + GROUP_AFFINITY + " doesn't exist"); }
    this.affinityGroupID = groupID;

  }

  public GroupID getGroupForNewObject(ClientTransaction txn, Object pojo) {
    return affinityGroupID;
  }

}
