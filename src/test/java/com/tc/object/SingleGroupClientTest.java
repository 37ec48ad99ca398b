/*
 * Checks a client built by EnterpriseNonAADSOClientBuilder. On a one-group connection it
 * handshakes as an enterprise client, commits a map, reads it back, reads it through the server
 * map and searches it. The builder's server-map and search manager factories reject a channel that
 * has two groups.
 */
package com.tc.object;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tc.example.DemoClient;
import com.tc.net.GroupID;
import com.tc.object.bytecode.hook.impl.PreparedComponentsFromL2Connection;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.server.ServerGroup;
import com.terracottatech.search.NVPair;

import org.junit.Test;

import java.util.Collections;

/**
 * A client of one server group, built by EnterpriseNonAADSOClientBuilder.
 */
public class SingleGroupClientTest extends TwoGroupCluster {

  @Test
  public void aOneGroupClientCommitsLooksUpAndSearches() throws Exception {
    // This test starts its own server for group 0 on port 7710 and stops it at the end.
    ServerGroup server = new ServerGroup(new GroupID(0), "localhost", 7710);
    server.start();
    PreparedComponentsFromL2Connection single = DemoClient.connection("localhost", new int[] { 7710 },
        new int[] { 0 }, new String[] { "single" });
    DemoClient client = new DemoClient(new EnterpriseNonAADSOClientBuilder(), single, 60000);
    // The client reports just the one configured group.
    assertArrayEquals(new GroupID[] { new GroupID(0) }, client.channel.getGroupIDs());
    assertTrue(server.getReceived(ClientHandshakeMessage.class).get(0).isEnterpriseClient());
    TCObject map = client.commitMap("people", "ann", Collections.singletonMap("city", "Oslo"));
    assertEquals("Oslo", ((java.util.Map) client.remoteObjectManager.retrieve(map.getObjectID()).getState()
        .get("ann")).get("city"));
    assertEquals(Collections.singletonMap("city", "Oslo"), client.serverMapManager.getMappingForKey(map.getObjectID(),
        "ann"));
    assertEquals(1, client.searchManager.query("people", Collections.singletonList(new NVPair("city", "Oslo")), true,
        false, Collections.<String> emptySet(), Collections.<String> emptySet(), Collections.<NVPair> emptyList(),
        Collections.<NVPair> emptyList(), -1, 100, false).getResults().size());
    server.stop();
  }

  @Test
  public void itsServerMapAndSearchManagersNeedAOneGroupChannel() throws Exception {
    DemoClient twoGroups = newClient();
    EnterpriseNonAADSOClientBuilder builder = new EnterpriseNonAADSOClientBuilder();
    try {
      // twoGroups' channel has two groups, and the factory asserts a count of one, reporting
      // "Expected <1> but was <2>". The other arguments are null, and the count check throws
      // before they are used.
      builder.createRemoteServerMapManager(null, null, twoGroups.channel, null, null, null, null);
      fail();
    } catch (AssertionError e) {
      assertEquals("Expected <1> but was <2>", e.getMessage());
    }
    try {
      // The search manager factory runs the same one-group check and fails with the same message.
      builder.createRemoteSearchRequestManager(null, twoGroups.channel, null, null);
      fail();
    } catch (AssertionError e) {
      assertEquals("Expected <1> but was <2>", e.getMessage());
    }
  }
}
