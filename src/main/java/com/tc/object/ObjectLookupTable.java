/*
 * Sorts object IDs by their owning server group and filters a set down to one group's objects.
 */
package com.tc.object;

import com.tc.net.GroupID;
import com.tc.net.NodeID;

import java.util.Set;
import java.util.SortedMap;

public interface ObjectLookupTable {

  public SortedMap<GroupID, Set<ObjectID>> segregateObjectIDs2Groups(Set<ObjectID> oids);

  public Set retainObjectsFrom(NodeID gid, Set oids);

}
