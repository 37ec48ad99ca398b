/*
 * Chooses the object creation strategy named by a property: round-robin across the given ordered
 * group IDs, or affinity to one named group. Before choosing, it builds a map from each group's
 * name to its GroupID, taking both from the first connection info in each group's config item.
 * Only the affinity strategy receives this map.
 */
package com.tc.object;

import com.tc.net.GroupID;
import com.tc.net.OrderedGroupIDs;
import com.tc.net.core.ConnectionInfo;
import com.tc.object.bytecode.hook.impl.PreparedComponentsFromL2Connection;
import com.tc.object.config.ConnectionInfoConfig;
import com.tc.properties.TCPropertiesImpl;

import java.util.HashMap;
import java.util.Map;

public abstract class ObjectCreationStrategyFactory {

  /**
   * Read once at class load; the comparisons below lower-case it, so the property value may use
   * any letter case.
   */
  private static final String creationStrategy = TCPropertiesImpl.getProperties()
                                                   .getProperty("l1.serverarray.objectCreationStrategy");

  public static ObjectCreationStrategy getObjectCreationStrategy(PreparedComponentsFromL2Connection connectionComponents,
                                                                 OrderedGroupIDs groupIDs, ClientIDProvider cidProvider) {
    ConnectionInfoConfig[] groupConfigItems = connectionComponents.createConnectionInfoConfigItemByGroup();
    Map serverGroups = new HashMap();

    for (ConnectionInfoConfig groupConfigItem : groupConfigItems) {
      ConnectionInfo connectionInfo[] = groupConfigItem.getConnectionInfos();
      serverGroups.put(connectionInfo[0].getGroupName(), new GroupID(connectionInfo[0].getGroupId()));
    }

    if (creationStrategy.toLowerCase().equals("round-robin")) { return new RoundRobinObjectCreationStrategy(groupIDs
        .getGroupIDs(), cidProvider); }
    if (creationStrategy.toLowerCase().equals("group-affinity")) { return new GroupAffinityObjectCreationStrategy(
                                                                                                                 serverGroups); }
    // Any other value fails with an AssertionError that lists the two accepted names.
    throw new AssertionError("UnSupported Object Creation Strategy - " + creationStrategy
                             + " : Allowed : round-robin/group-affinity");

  }
}
