package com.tc.object;

import com.tc.example.DemoClient;
import com.tc.net.GroupID;
import com.tc.object.bytecode.hook.impl.PreparedComponentsFromL2Connection;
import com.tc.object.locks.LockID;
import com.tc.object.tx.ClientTransactionImpl;
import com.tc.server.ServerGroup;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Two stand-in server groups, 0 and 1, and clients built over them by EnterpriseAADSOClientBuilder.
 */
public abstract class TwoGroupCluster {
  protected final ServerGroup[]                      servers    = { new ServerGroup(new GroupID(0), "localhost", 7510),
      new ServerGroup(new GroupID(1), "localhost", 7610) };
  protected final PreparedComponentsFromL2Connection connection = DemoClient.connection("localhost",
      new int[] { 7510, 7610 }, new int[] { 0, 1 }, new String[] { "alpha", "beta" });

  @Before
  public void startServers() {
    for (ServerGroup server : servers) {
      server.start();
    }
  }

  @After
  public void stopServers() {
    for (ServerGroup server : servers) {
      server.stop();
    }
  }

  protected DemoClient newClient() throws Exception {
    return new DemoClient(new EnterpriseAADSOClientBuilder(connection), connection, 60000);
  }

  /**
   * Commits a new map with the given entries; round-robin puts each such transaction on the next
   * group.
   */
  protected static TCObject commitMap(DemoClient client, String root, Object... entries) throws Exception {
    ClientTransactionImpl txn = new ClientTransactionImpl(new LockID("maps"));
    TCObject map = client.objectManager.lookupOrCreate(new HashMap(), txn);
    for (int i = 0; i < entries.length; i += 2) {
      txn.fieldChanged(map, "Map", (String) entries[i], entries[i + 1], -1);
    }
    if (root != null) {
      txn.createRoot(root, map.getObjectID());
    }
    client.transactionManager.commit(txn);
    return map;
  }

  /**
   * The messages logged from now on by the logger of the given class.
   */
  protected static List<String> logOf(Class<?> clazz) {
    final List<String> messages = new ArrayList<String>();
    Logger.getLogger(clazz.getName()).addHandler(new Handler() {
      @Override
      public void publish(LogRecord record) {
        messages.add(record.getMessage());
      }

      @Override
      public void flush() {
        //
      }

      @Override
      public void close() {
        //
      }
    });
    return messages;
  }
}
