/*
 * Supplies JUnit subclasses with two ServerGroup instances, group 0 at localhost:7510 and group 1
 * at localhost:7610, and one connection description built from the same ports, group numbers and
 * the names alpha and beta. Both groups are started in array order before each test and stopped in
 * array order after it. newClient wraps that shared connection in a DemoClient created through an
 * EnterpriseAADSOClientBuilder. logOf captures what one class logs through java.util.logging from
 * the moment it is called.
 */
package com.tc.object;

import com.tc.example.DemoClient;
import com.tc.net.GroupID;
import com.tc.object.bytecode.hook.impl.PreparedComponentsFromL2Connection;
import com.tc.server.ServerGroup;

import org.junit.After;
import org.junit.Before;

import java.util.ArrayList;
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
   * The messages logged from now on by the logger of the given class.
   */
  protected static List<String> logOf(Class<?> clazz) {
    final List<String> messages = new ArrayList<String>();
    Logger.getLogger(clazz.getName()).addHandler(new Handler() {
      @Override
      public void publish(LogRecord record) {
        // getMessage gives the raw text of the record, before any parameters are filled in.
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
