/*
 * Checks round-robin placement of new objects over three groups. Plain objects stay on one group
 * per transaction, and the next transaction moves to the next group. Objects marked with
 * AAFairDistributionPolicyMarker rotate through the groups per class, whatever their transaction.
 */
package com.tc.object;

import static org.junit.Assert.assertEquals;

import com.tc.net.ClientID;
import com.tc.net.GroupID;
import com.tc.object.bytecode.AAFairDistributionPolicyMarker;
import com.tc.object.tx.ClientTransaction;
import com.tc.object.tx.ClientTransactionImpl;

import org.junit.Test;

public class RoundRobinObjectCreationStrategyTest {
  static {
    // With the "sequential" start index, the first group comes from the client id, as
    // sequentialStartIsTheClientIdModTheGroupCount shows.
    System.setProperty("l1.serverarray.objectCreationStrategy.roundRobin.startIndex", "sequential");
  }

  private final GroupID[] groups = { new GroupID(0), new GroupID(1), new GroupID(2) };

  static class Fair implements AAFairDistributionPolicyMarker {
    //
  }

  static class OtherFair implements AAFairDistributionPolicyMarker {
    //
  }

  private RoundRobinObjectCreationStrategy strategy(final long clientID) {
    return new RoundRobinObjectCreationStrategy(groups, new ClientIDProvider() {
      public ClientID getClientID() {
        return new ClientID(clientID);
      }
    });
  }

  @Test
  public void aTransactionStaysOnOneGroupAndTheNextMovesOn() {
    // Client 0 starts at group 0. Both objects of the first transaction land there, and the second
    // transaction moves to group 1.
    RoundRobinObjectCreationStrategy strategy = strategy(0);
    ClientTransaction first = new ClientTransactionImpl(null);
    ClientTransaction second = new ClientTransactionImpl(null);
    assertEquals(groups[0], strategy.getGroupForNewObject(first, "a"));
    assertEquals(groups[0], strategy.getGroupForNewObject(first, "b"));
    assertEquals(groups[1], strategy.getGroupForNewObject(second, "c"));
    assertEquals(groups[1], strategy.getGroupForNewObject(second, "d"));
  }

  @Test
  public void sequentialStartIsTheClientIdModTheGroupCount() {
    // Client id 7 with three groups gives 7 mod 3 = 1, so the first group is groups[1].
    assertEquals(groups[1], strategy(7).getGroupForNewObject(new ClientTransactionImpl(null), "a"));
  }

  @Test
  public void markedObjectsRotatePerClassWhateverTheTransaction() {
    RoundRobinObjectCreationStrategy strategy = strategy(0);
    ClientTransaction txn = new ClientTransactionImpl(null);
    // Fair objects get groups 0, 1 and then 2, even within one transaction. OtherFair keeps its
    // own rotation, starting at 0. The plain object still gets group 0, untouched by either
    // rotation.
    assertEquals(groups[0], strategy.getGroupForNewObject(txn, new Fair()));
    assertEquals(groups[1], strategy.getGroupForNewObject(txn, new Fair()));
    assertEquals(groups[0], strategy.getGroupForNewObject(txn, new OtherFair()));
    assertEquals(groups[2], strategy.getGroupForNewObject(txn, new Fair()));
    assertEquals(groups[0], strategy.getGroupForNewObject(txn, "plain"));
  }
}
