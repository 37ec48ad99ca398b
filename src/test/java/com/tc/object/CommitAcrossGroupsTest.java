/*
 * Runs against a two-group cluster in which each test starts with one client that has committed
 * one map into each group. The tests check where new object ids come from, how one committed
 * transaction splits into per-group parts with shared high-water marks, which mark a handshake
 * carries after a restart, and DMI routing when group ids do not start at 0. They also check that
 * a stopped group holds flushes and completion callbacks until it returns, that an abort leaves
 * the marks unchanged, and that a commit fails after cleanup.
 */
package com.tc.object;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tc.abortable.AbortedOperationException;
import com.tc.example.DemoClient;
import com.tc.exception.PlatformRejoinException;
import com.tc.net.GroupID;
import com.tc.net.OrderedGroupIDs;
import com.tc.object.bytecode.hook.impl.PreparedComponentsFromL2Connection;
import com.tc.object.dmi.DmiDescriptor;
import com.tc.object.locks.EnterpriseLockDistributionStrategy;
import com.tc.object.locks.LockFlushCallback;
import com.tc.object.locks.LockID;
import com.tc.object.locks.Notify;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.msg.ObjectIDBatchRequestMessage;
import com.tc.object.tx.ClientTransactionImpl;
import com.tc.object.tx.TransactionCompleteListener;
import com.tc.object.tx.TransactionID;
import com.tc.server.ServerGroup;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * New objects placed by group, and one transaction committed across groups.
 */
public class CommitAcrossGroupsTest extends TwoGroupCluster {
  /**
   * One lock serves every transaction; which group its notifies reach is computed, not assumed.
   */
  private final LockID lock = new LockID("l");
  private DemoClient   client;
  private TCObject     map0;
  private TCObject     map1;

  @Before
  public void commitAMapInEachGroup() throws Exception {
    client = newClient();
    // The first map lands in group 0 and the second in group 1, as the first test asserts.
    map0 = client.commitMap(null, "a", 1);
    map1 = client.commitMap(null, "b", 2);
  }

  /**
   * One change in each group's map, so the commit has a part for both groups.
   */
  private ClientTransactionImpl changeBothMaps() {
    ClientTransactionImpl txn = new ClientTransactionImpl(lock);
    txn.fieldChanged(map0, "Map", "a", 10, -1);
    txn.fieldChanged(map1, "Map", "b", 20, -1);
    return txn;
  }

  /**
   * The most recent transaction the server received.
   */
  private static ServerGroup.Transaction last(ServerGroup server) {
    List<ServerGroup.Transaction> txns = server.getTransactions();
    return txns.get(txns.size() - 1);
  }

  @Test
  public void newObjectsTakeTheirGroupsIdsFromTheCoordinator() throws Exception {
    assertEquals(0, map0.getObjectID().getGroupID());
    assertEquals(1, map1.getObjectID().getGroupID());
    ClientTransactionImpl txn = new ClientTransactionImpl(lock);
    assertEquals(0, client.objectIDProvider.next(txn, "x").getGroupID());
    assertEquals(0, client.objectIDProvider.next(txn, "y").getGroupID());
    // Every id batch request, for either group's sequence, reached servers[0]; servers[1] received
    // none.
    assertEquals(2, servers[0].getReceived(ObjectIDBatchRequestMessage.class).size());
    assertTrue(servers[1].getReceived(ObjectIDBatchRequestMessage.class).isEmpty());
  }

  @Test
  public void eachGroupGetsOnlyItsPartAndAllPartsTheSameMarks() throws Exception {
    ClientTransactionImpl txn = changeBothMaps();
    // The new object is expected in group 0's part alongside map0.
    TCObject created = client.objectManager.lookupOrCreate("new", txn);
    txn.createRoot("root", map1.getObjectID());
    txn.addNotify(new Notify(lock, null, false));
    txn.addDmiDescriptor(new DmiDescriptor(map1.getObjectID(), "run"));
    client.transactionManager.commit(txn);
    ServerGroup.Transaction part0 = last(servers[0]);
    ServerGroup.Transaction part1 = last(servers[1]);
    assertEquals(new HashSet<ObjectID>(Arrays.asList(map0.getObjectID(), created.getObjectID())), part0.getChanges()
        .keySet());
    assertEquals(Collections.singleton(map1.getObjectID()), part1.getChanges().keySet());
    assertEquals(Collections.singleton("root"), part1.getRoots().keySet());
    assertTrue(part0.getRoots().isEmpty() && part0.getDmis().isEmpty());
    assertEquals(1, part1.getDmis().size());
    // The lock's group is computed the way the client computes it, so the assertions hold
    // whichever group the hash picks.
    int notified = new EnterpriseLockDistributionStrategy(new OrderedGroupIDs(client.channel.getGroupIDs()))
        .getGroupIDFor(lock).toInt();
    assertEquals(1, last(servers[notified]).getNotifies().size());
    assertTrue(last(servers[1 - notified]).getNotifies().isEmpty());
    // Both parts carry the same mark vector, one entry per group.
    assertArrayEquals(new long[] { 2, 2 }, part0.getHighWaterMarks());
    assertArrayEquals(new long[] { 2, 2 }, part1.getHighWaterMarks());
  }

  @Test
  public void theNextHandshakeCarriesTheAcknowledgedMark() throws Exception {
    ClientTransactionImpl txn = new ClientTransactionImpl(lock);
    txn.fieldChanged(map1, "Map", "b", 20, -1);
    client.transactionManager.commit(txn);
    // The commit reached only group 1, so the handshake after the restart carries 1 for group 0
    // and 2 for group 1; the first handshake, at connect, carried 0.
    long[] acknowledged = { 1, 2 };
    for (int i = 0; i < servers.length; i++) {
      servers[i].stop();
      servers[i].start();
      List<ClientHandshakeMessage> handshakes = servers[i].getReceived(ClientHandshakeMessage.class);
      assertEquals(0, handshakes.get(0).getServerHighWaterMark());
      assertEquals(acknowledged[i], handshakes.get(1).getServerHighWaterMark());
    }
  }

  @Test
  public void aDmiGoesToItsReceiversGroupWhateverTheGroupIds() throws Exception {
    // A third server for group 2; the second client sees groups 1 and 2 rather than 0 and 1.
    ServerGroup server = new ServerGroup(new GroupID(2), "localhost", 7710);
    server.start();
    PreparedComponentsFromL2Connection groups = DemoClient.connection("localhost", new int[] { 7610, 7710 },
        new int[] { 1, 2 }, new String[] { "beta", "gamma" });
    DemoClient other = new DemoClient(new EnterpriseAADSOClientBuilder(groups), groups, 60000);
    TCObject inGroup2 = other.commitMap(null, "c", 3);
    ClientTransactionImpl txn = new ClientTransactionImpl(lock);
    txn.fieldChanged(other.commitMap(null, "d", 4), "Map", "d", 40, -1);
    txn.addDmiDescriptor(new DmiDescriptor(inGroup2.getObjectID(), "run"));
    other.transactionManager.commit(txn);
    // The server is stopped before its received transactions are read.
    server.stop();
    assertEquals(1, last(server).getDmis().size());
  }

  @Test
  public void aPausedGroupHoldsItsPartAndCallbacksFireOnceAfterItsReturn() throws Exception {
    final AtomicInteger completed = new AtomicInteger();
    final AtomicInteger flushed = new AtomicInteger();
    ClientTransactionImpl txn = changeBothMaps();
    txn.addTransactionCompleteListener(new TransactionCompleteListener() {
      public void transactionComplete(TransactionID txnID) {
        completed.incrementAndGet();
      }
    });
    servers[1].stop();
    client.transactionManager.commit(txn);
    // With group 1's part pending, asyncFlush reports false and holds the callback for later.
    assertFalse(client.transactionManager.asyncFlush(lock, new LockFlushCallback() {
      public void transactionsForLockFlushed(LockID id) {
        flushed.incrementAndGet();
      }
    }));
    Thread flush = new Thread() {
      @Override
      public void run() {
        try {
          client.transactionManager.flush(lock);
        } catch (AbortedOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    };
    flush.start();
    // After 300 ms the flush must still be blocked, with neither callback fired.
    flush.join(300);
    assertTrue(flush.isAlive());
    assertEquals(0, completed.get() + flushed.get());
    servers[1].start();
    // Once group 1 is back, the flush finishes within 5 seconds, and the completion listener and
    // flush callback each fire exactly once.
    flush.join(5000);
    assertFalse(flush.isAlive());
    assertEquals(1, completed.get());
    assertEquals(1, flushed.get());
    assertTrue(client.transactionManager.asyncFlush(lock, null));
  }

  @Test
  public void anAbortRollsTheMarksBack() throws Exception {
    // The abort is marked for this thread, so its next commit throws AbortedOperationException.
    client.abortableOperationManager.abort(Thread.currentThread());
    try {
      client.transactionManager.commit(changeBothMaps());
      fail();
    } catch (AbortedOperationException e) {
      // expected
    }
    client.transactionManager.commit(changeBothMaps());
    // Marks of {2, 2}, the same as a single commit, show the aborted commit advanced nothing.
    assertArrayEquals(new long[] { 2, 2 }, last(servers[1]).getHighWaterMarks());
  }

  @Test(expected = PlatformRejoinException.class)
  public void aCommitAfterCleanupFailsWithRejoin() throws Exception {
    // After cleanup, any commit must fail with PlatformRejoinException.
    client.transactionManager.cleanup();
    client.transactionManager.commit(changeBothMaps());
  }
}
