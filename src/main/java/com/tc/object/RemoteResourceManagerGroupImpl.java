/*
 * Merges throttle signals from several server groups into one state for the parent manager.
 * Nothing is forwarded until every group given to the constructor has reported at least once.
 */
package com.tc.object;

import com.tc.abortable.AbortableOperationManager;
import com.tc.net.GroupID;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RemoteResourceManagerGroupImpl extends RemoteResourceManagerImpl {

  /**
   * Holds the groups that have reported; its size is compared with the maps, which the constructor
   * seeds with one entry per group.
   */
  private final Set<GroupID>        initializedGroups = new HashSet<GroupID>();
  private final Map<Integer, Boolean> throwExceptionMap = new HashMap<Integer, Boolean>();
  private final Map<Integer, Float> throttleMap = new HashMap<Integer, Float>();

  public RemoteResourceManagerGroupImpl(GroupID[] groupIDs, AbortableOperationManager abortableOperationManager) {
    super(abortableOperationManager);

    for (GroupID groupID : groupIDs) {
      throwExceptionMap.put(groupID.toInt(), false);
      throttleMap.put(groupID.toInt(), 0F);
    }
  }

  @Override
  public synchronized void handleThrottleMessage(GroupID groupID, boolean exception, float throttle) {
    throwExceptionMap.put(groupID.toInt(), exception);
    throttleMap.put(groupID.toInt(), throttle);
    initializedGroups.add(groupID);

    if (initializedGroups.size() != throwExceptionMap.size()) return;

    // The merged state is the most severe one: throw if any group asks to, and use the largest
    // throttle. For example, throttles 0.2 and 0.5 with flags false and true give 0.5 and true.
    boolean updatedThrowException = false;
    for (Boolean b : throwExceptionMap.values()) {
      updatedThrowException |= b;
    }

    float updatedThrottle = 0F;
    for (Float f : throttleMap.values()) {
      updatedThrottle = Math.max(updatedThrottle, f);
    }

    // The reporting groupID is passed on, but carrying the merged values rather than that group's
    // own.
    super.handleThrottleMessage(groupID, updatedThrowException, updatedThrottle);
  }
}
