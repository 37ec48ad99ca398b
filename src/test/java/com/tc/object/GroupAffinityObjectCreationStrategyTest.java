/*
 * Checks the group-affinity creation strategy. The static block sets system properties before any
 * test runs; they select the strategy and name "beta" as its group. A strategy built through the
 * factory then puts new objects in beta's group. Building the strategy directly over a map that
 * has no "beta" entry fails with an assertion that names the group.
 */
package com.tc.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tc.example.DemoClient;
import com.tc.net.GroupID;
import com.tc.net.OrderedGroupIDs;

import org.junit.Test;

import java.util.Collections;

public class GroupAffinityObjectCreationStrategyTest {
  static {
    System.setProperty("l1.serverarray.objectCreationStrategy", "Group-Affinity");
    System.setProperty("l1.serverarray.objectCreationStrategy.groupAffinity.groupName", "beta");
  }

  @Test
  public void newObjectsGoToTheNamedGroup() {
    ObjectCreationStrategy strategy = ObjectCreationStrategyFactory.getObjectCreationStrategy(DemoClient
        .connection("localhost", new int[] { 1, 2 }, new int[] { 0, 3 }, new String[] { "alpha", "beta" }),
        new OrderedGroupIDs(new GroupID[] { new GroupID(0), new GroupID(3) }), null);
    // The connection pairs the names alpha and beta with group ids 0 and 3, so beta resolves to
    // GroupID 3, not to its position 1.
    assertEquals(new GroupID(3), strategy.getGroupForNewObject(null, "a"));
  }

  @Test
  public void aMissingGroupFails() {
    try {
      new GroupAffinityObjectCreationStrategy(Collections.singletonMap("alpha", new GroupID(0)));
      fail();
    } catch (AssertionError e) {
      assertEquals("Mirror Group beta doesn't exist", e.getMessage());
    }
  }
}
