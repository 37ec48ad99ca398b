/*
 * Checks that ObjectLookupTableImpl splits ObjectIDs by the group each id carries, into a map
 * whose keys are sorted by group. It also checks that retainObjectsFrom filters a set in place,
 * keeping one group's ids.
 */
package com.tc.object;

import static org.junit.Assert.assertEquals;

import com.tc.net.GroupID;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;

public class ObjectLookupTableImplTest {
  /**
   * The second constructor argument is the group, so a0 and c0 are in group 0 and b1 in group 1.
   */
  private final ObjectID a0 = new ObjectID(1, 0);
  private final ObjectID b1 = new ObjectID(2, 1);
  private final ObjectID c0 = new ObjectID(3, 0);

  @Test
  public void idsAreSplitByTheGroupTheyCarry() {
    SortedMap<GroupID, Set<ObjectID>> groups = new ObjectLookupTableImpl()
        .segregateObjectIDs2Groups(new HashSet<ObjectID>(Arrays.asList(b1, a0, c0)));
    assertEquals(Arrays.asList(new GroupID(0), new GroupID(1)), Arrays.asList(groups.keySet().toArray()));
    assertEquals(new HashSet<ObjectID>(Arrays.asList(a0, c0)), groups.get(new GroupID(0)));
    assertEquals(new HashSet<ObjectID>(Arrays.asList(b1)), groups.get(new GroupID(1)));
  }

  @Test
  public void retainKeepsOnlyTheIdsOfTheGroup() {
    Set<ObjectID> ids = new HashSet<ObjectID>(Arrays.asList(a0, b1, c0));
    new ObjectLookupTableImpl().retainObjectsFrom(new GroupID(1), ids);
    assertEquals(new HashSet<ObjectID>(Arrays.asList(b1)), ids);
  }
}
