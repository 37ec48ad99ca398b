/*
 * Derives each object's group purely from the group number stored inside its ObjectID, with no
 * stored table.
 */
package com.tc.object;

import com.tc.net.GroupID;
import com.tc.net.NodeID;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class ObjectLookupTableImpl implements ObjectLookupTable {

  public SortedMap<GroupID, Set<ObjectID>> segregateObjectIDs2Groups(Set<ObjectID> oids) {
    // A TreeMap keeps the groups in GroupID order; for example, IDs in groups 2, 0 and 2 give keys
    // 0 then 2, with both group-2 IDs in the second set.
    TreeMap<GroupID, Set<ObjectID>> groupIds2ObjectIds = new TreeMap<GroupID, Set<ObjectID>>();

    for (Iterator<ObjectID> i = oids.iterator(); i.hasNext();) {
      ObjectID oid = i.next();
      GroupID gid = new GroupID(oid.getGroupID());

      Set oidsForGroup = groupIds2ObjectIds.get(gid);
      if (oidsForGroup == null) {
        oidsForGroup = new HashSet();
        groupIds2ObjectIds.put(gid, oidsForGroup);
      }

      oidsForGroup.add(oid);

    }

    return groupIds2ObjectIds;
  }
  
  public Set retainObjectsFrom(NodeID gid, Set oids) {
    // Mutates and returns the caller's own set: IDs whose group number differs from gid are
    // removed in place through the iterator, and gid must be a GroupID or the cast fails.
    int gidInt = ((GroupID)gid).toInt();
    
    for (Iterator i = oids.iterator(); i.hasNext();) {
      ObjectID oid = (ObjectID) i.next();
      if (gidInt != oid.getGroupID()) {
        i.remove();
      }
    }
    
    return oids;
  }
}
