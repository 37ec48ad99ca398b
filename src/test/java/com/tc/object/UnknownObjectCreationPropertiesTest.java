/*
 * Checks how object placement across server groups handles unsupported values in two
 * l1.serverarray system properties, which a static initializer sets to bogus and middle when the
 * class loads. The factory must reject the unknown strategy name at once. A round-robin strategy
 * must build without error and fail only when it first places an object.
 */
package com.tc.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.tc.example.DemoClient;
import com.tc.net.ClientID;
import com.tc.net.GroupID;
import com.tc.net.OrderedGroupIDs;
import com.tc.object.tx.ClientTransactionImpl;

import org.junit.Test;

public class UnknownObjectCreationPropertiesTest {
  static {
    System.setProperty("l1.serverarray.objectCreationStrategy", "bogus");
    System.setProperty("l1.serverarray.objectCreationStrategy.roundRobin.startIndex", "middle");
  }

  private final GroupID[]        groups = { new GroupID(0), new GroupID(1) };
  private final ClientIDProvider cid    = new ClientIDProvider() {
                                          public ClientID getClientID() {
                                            return new ClientID(0);
                                          }
                                        };

  @Test
  public void anUnknownStrategyFails() {
    try {
      ObjectCreationStrategyFactory.getObjectCreationStrategy(DemoClient.connection("localhost", new int[] { 1, 2 },
          new int[] { 0, 1 }, new String[] { "a", "b" }), new OrderedGroupIDs(groups), cid);
      // fail() throws an AssertionError with no message, which the catch below also takes; the
      // test still fails there because null does not equal the expected text.
      fail();
    } catch (AssertionError e) {
      assertEquals("UnSupported Object Creation Strategy - bogus : Allowed : round-robin/group-affinity", e.getMessage());
    }
  }

  @Test
  public void anUnknownStartIndexFailsAtTheFirstPlacement() {
    // Construction sits outside the try, so a bad start index that throws here fails the test.
    RoundRobinObjectCreationStrategy strategy = new RoundRobinObjectCreationStrategy(groups, cid);
    try {
      strategy.getGroupForNewObject(new ClientTransactionImpl(null), "a");
      fail();
    } catch (AssertionError e) {
      assertEquals("Unknown value for property l1.serverarray.objectCreationStrategy.roundRobin.startIndex : middle"
          + " Allowed : sequential/random", e.getMessage());
    }
  }
}
