/*
 * Exercises group-aware locking, transactions, throttling, server events and management on a
 * two-group cluster. Each test judges routing by the messages each server received. lockOfGroup
 * picks a lock name that the distribution strategy maps to a wanted group. start launches a thread
 * and waits briefly, so a test can see whether the thread is still blocked before the test
 * releases it.
 */
package com.tc.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tc.example.DemoClient;
import com.tc.management.L1Management;
import com.tc.management.beans.MBeanNames;
import com.tc.management.beans.TerracottaOperatorEventsMBean;
import com.tc.net.GroupID;
import com.tc.net.OrderedGroupIDs;
import com.tc.object.locks.EnterpriseLockDistributionStrategy;
import com.tc.object.locks.LockID;
import com.tc.object.locks.Notify;
import com.tc.object.msg.LockRequestMessage;
import com.tc.object.msg.RegisterServerEventListenerMessage;
import com.tc.object.msg.TunneledDomainsChangedMessage;
import com.tc.object.msg.UnregisterServerEventListenerMessage;
import com.tc.object.tx.ClientTransactionImpl;
import com.tc.operatorevent.TerracottaOperatorEventCallbackLogger;
import com.tc.server.ServerEvent;
import com.tc.server.ServerEventType;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * Locks, throttling, server events and management across groups.
 */
public class LocksEventsAndManagementTest extends TwoGroupCluster {
  /**
   * This strategy only picks lock names. The assertions rely on it giving a lock the same group
   * that the client's own lock routing gives it.
   */
  private final EnterpriseLockDistributionStrategy strategy = new EnterpriseLockDistributionStrategy(
      new OrderedGroupIDs(new GroupID[] { new GroupID(0), new GroupID(1) }));

  /**
   * Tries lock0, lock1, lock2 and so on, with no upper bound, until a name maps to the group. The
   * group must therefore be one the strategy can return, 0 or 1.
   */
  private LockID lockOfGroup(int group) {
    for (int i = 0;; i++) {
      LockID lock = new LockID("lock" + i);
      if (strategy.getGroupIDFor(lock).toInt() == group) { return lock; }
    }
  }

  /**
   * join(300) returns after at most 300 ms whether or not the runnable has finished. The returned
   * thread may still be running, and callers check isAlive to tell whether it blocked.
   */
  private Thread start(final Runnable runnable) throws InterruptedException {
    Thread thread = new Thread(runnable);
    thread.start();
    thread.join(300);
    return thread;
  }

  @Test
  public void aLockAndItsNotifyGoToTheLocksGroup() throws Exception {
    DemoClient client = newClient();
    TCObject map0 = client.commitMap(null);
    LockID lock = lockOfGroup(1);
    client.lockManager.lock(lock);
    // The lock belongs to group 1, so taking it sends nothing to group 0.
    assertTrue(servers[0].getReceived(LockRequestMessage.class).isEmpty());
    ClientTransactionImpl txn = new ClientTransactionImpl(lock);
    txn.fieldChanged(map0, "Map", "k", 1, -1);
    txn.addNotify(new Notify(lock, null, false));
    client.transactionManager.commit(txn);
    client.lockManager.unlock(lock);
    // Over the lock's lifetime group 1 receives two lock requests. The notify is not sent
    // separately but travels inside group 1's committed transaction.
    assertEquals(2, servers[1].getReceived(LockRequestMessage.class).size());
    assertEquals(1, servers[1].getTransactions().get(0).getNotifies().size());
  }

  @Test
  public void aLockHeldByAnotherClientWaitsUntilReleased() throws Exception {
    DemoClient holder = newClient();
    final DemoClient waiter = newClient();
    final LockID lock = lockOfGroup(0);
    holder.lockManager.lock(lock);
    Thread locking = start(new Runnable() {
      public void run() {
        waiter.lockManager.lock(lock);
      }
    });
    // The holder has not yet released the lock, so the waiter's thread is still blocked after
    // start's 300 ms wait. It finishes only after the unlock below.
    assertTrue(locking.isAlive());
    holder.lockManager.unlock(lock);
    locking.join(5000);
    assertFalse(locking.isAlive());
  }

  @Test
  public void anUnlockWaitsForTheLocksTransactionsInEveryGroup() throws Exception {
    final DemoClient client = newClient();
    client.commitMap(null);
    TCObject map1 = client.commitMap(null);
    final LockID lock = lockOfGroup(0);
    client.lockManager.lock(lock);
    // With group 1 down, the transaction that changes map1 cannot complete in that group.
    // Unlocking the group-0 lock must therefore block until group 1 is back. Only then does group
    // 0 see both the lock and the unlock request.
    servers[1].stop();
    ClientTransactionImpl txn = new ClientTransactionImpl(lock);
    txn.fieldChanged(map1, "Map", "k", 1, -1);
    client.transactionManager.commit(txn);
    Thread unlocking = start(new Runnable() {
      public void run() {
        try {
          client.lockManager.unlock(lock);
        } catch (Exception e) {
          throw new IllegalStateException(e);
        }
      }
    });
    assertTrue(unlocking.isAlive());
    servers[1].start();
    unlocking.join(5000);
    assertEquals(2, servers[0].getReceived(LockRequestMessage.class).size());
  }

  @Test
  public void throttlingIsPassedOnOnlyOnceEveryGroupReported() throws Exception {
    DemoClient client = newClient();
    servers[0].setResourceState(true, 0F);
    // Only group 0 has reported a state so far, and the call returns without throwing.
    client.resourceManager.throttleIfNecessary();
    servers[1].setResourceState(false, 0F);
    try {
      // Once group 1 reports its state, the combined result throws.
      client.resourceManager.throttleIfNecessary();
      fail();
    } catch (IllegalStateException e) {
      // any group refusing refuses
    }
    // With group 0 switched to the other state and a level of 0.9, the call must sleep at least
    // 80,000,000 ns, that is 80 ms.
    servers[0].setResourceState(false, 0.9F);
    long start = System.nanoTime();
    client.resourceManager.throttleIfNecessary();
    assertTrue(System.nanoTime() - start >= 80000000L);
  }

  @Test
  public void listenersReachEveryGroupAndEventsTheirDestination() throws Exception {
    DemoClient client = newClient();
    final List<Object> keys = new ArrayList<Object>();
    ServerEventDestination destination = new ServerEventDestination() {
      public String getDestinationName() {
        return "cache";
      }

      public void handleServerEvent(ServerEvent event) {
        keys.add(event.getKey());
      }
    };
    // One register and one unregister send exactly one message of each kind to each group. "c" is
    // committed after unregistering, so only "a" and "b" reach the destination.
    client.serverEventListenerManager.registerListener(destination, EnumSet.of(ServerEventType.PUT));
    client.commitMap("cache", "a", 1);
    client.commitMap("cache", "b", 2);
    client.serverEventListenerManager.unregisterListener(destination);
    client.commitMap("cache", "c", 3);
    assertEquals(Arrays.<Object> asList("a", "b"), keys);
    for (int i = 0; i < 2; i++) {
      assertEquals(1, servers[i].getReceived(RegisterServerEventListenerMessage.class).size());
      assertEquals(1, servers[i].getReceived(UnregisterServerEventListenerMessage.class).size());
    }
    try {
      // GroupID 7 is not one of the client's two groups, so dispatch has no manager for it and
      // throws with the group in the message.
      client.serverEventListenerManager.dispatch(new ServerEvent(ServerEventType.PUT, "cache", "x"), new GroupID(7));
      fail();
    } catch (IllegalStateException e) {
      assertEquals("Could not find ServerEventListenerManager for group GroupID[7]", e.getMessage());
    }
  }

  @Test
  public void managementTunnelsThroughTheCoordinatorAndLongCollectionsBecomeOperatorEvents() throws Exception {
    DemoClient client = new DemoClient(new EnterpriseAADSOClientBuilder(connection), connection, 1000, "d");
    // Tunneled domains go only to the coordinator, group 0 here. Group 1 receives none.
    client.tunneledDomainManager.sendCurrentTunneledDomains();
    assertEquals(1, servers[0].getReceived(TunneledDomainsChangedMessage.class).size());
    assertTrue(servers[1].getReceived(TunneledDomainsChangedMessage.class).isEmpty());
    assertTrue(client.classFactory instanceof EnterpriseTCClassFactory);
    TerracottaOperatorEventsMBean events = client.management.findMBean(MBeanNames.OPERATOR_EVENTS_PUBLIC,
        TerracottaOperatorEventsMBean.class);
    // logOf collects the lines logged by that class, so the operator event's log line can be
    // checked below.
    List<String> log = logOf(TerracottaOperatorEventCallbackLogger.class);
    // A 999 ms collection raises no operator event, while 1000 ms does. The event text shows the
    // collector name and its duration.
    client.longGCLogger.gcFinished("collector", 999);
    assertTrue(events.getOperatorEvents().isEmpty());
    client.longGCLogger.gcFinished("collector", 1000);
    assertEquals("[Long GC: collector took 1000 ms]", events.getOperatorEvents().toString());
    assertTrue(log.contains("Operator event: Long GC: collector took 1000 ms"));
    try {
      // Registering with an L1Management built from nulls and an empty string fails with a
      // RuntimeException whose cause is an IOException.
      new EnterpriseAADSOClientBuilder(connection).registerForOperatorEvents(new L1Management(null, "", null));
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.getCause() instanceof IOException);
    }
  }
}
