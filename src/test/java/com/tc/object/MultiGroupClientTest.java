/*
 * Checks how a client's group channel is laid out and how it behaves across handshakes and
 * reconnects. It covers which group coordinates, the order of the group ids, and a builder
 * refusing to make a second channel. It also checks that every group receives an enterprise
 * handshake and that the object manager stays paused until all groups are back. Finally, a
 * reconnect handshake lists only the object ids of its own group.
 */
package com.tc.object;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tc.example.DemoClient;
import com.tc.net.GroupID;
import com.tc.net.protocol.clientgroup.ClientGroupMessageChannel;
import com.tc.object.bytecode.hook.impl.PreparedComponentsFromL2Connection;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.msg.ObjectIDBatchRequestMessage;
import com.tc.server.ServerGroup;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

/**
 * The group layout, and handshakes and reconnects across groups.
 */
public class MultiGroupClientTest extends TwoGroupCluster {
  private final GroupID[] groups = { new GroupID(0), new GroupID(1) };

  @Test
  public void theLayoutComesFromTheChannelAndASecondChannelFails() throws Exception {
    EnterpriseAADSOClientBuilder builder = new EnterpriseAADSOClientBuilder(connection);
    DemoClient client = new DemoClient(builder, connection, 60000);
    assertEquals(groups[0], ((ClientGroupMessageChannel) client.channel.channel()).getCoordinatorGroupID());
    assertArrayEquals(groups, client.channel.getGroupIDs());
    try {
      // The builder already made the client's channel, so a second creation fails its "Already
      // initialized" assertion.
      builder.createDSOClientMessageChannel(null, connection, null, 0, 0, client.addressProviders::add);
      fail();
    } catch (AssertionError e) {
      assertEquals("Already initialized !", e.getMessage());
    }
  }

  @Test
  public void theFirstConfiguredGroupCoordinates() throws Exception {
    // Ports and group ids are listed in reverse, with group 1 ("beta") first. Group 1 therefore
    // coordinates, yet getGroupIDs still returns 0 then 1. The first new object's id batch is
    // requested from group 1 only.
    PreparedComponentsFromL2Connection reversed = DemoClient.connection("localhost", new int[] { 7610, 7510 },
        new int[] { 1, 0 }, new String[] { "beta", "alpha" });
    DemoClient client = new DemoClient(new EnterpriseAADSOClientBuilder(reversed), reversed, 60000);
    assertEquals(groups[1], ((ClientGroupMessageChannel) client.channel.channel()).getCoordinatorGroupID());
    assertArrayEquals(groups, client.channel.getGroupIDs());
    client.commitMap(null);
    assertTrue(servers[0].getReceived(ObjectIDBatchRequestMessage.class).isEmpty());
    assertFalse(servers[1].getReceived(ObjectIDBatchRequestMessage.class).isEmpty());
  }

  @Test
  public void eachGroupHandshakesAndTheObjectManagerUnpausesOnlyWhenAllAreBack() throws Exception {
    DemoClient client = newClient();
    ClientGroupMessageChannel channel = (ClientGroupMessageChannel) client.channel.channel();
    for (ServerGroup server : servers) {
      assertTrue(server.getReceived(ClientHandshakeMessage.class).get(0).isEnterpriseClient());
    }
    assertTrue(channel.isConnected());
    assertFalse(client.objectManager.isPaused());
    // Once both groups stop, the object manager pauses. Restarting group 0 alone leaves it paused
    // and the channel disconnected. Only group 1's return unpauses it and reconnects the channel.
    servers[1].stop();
    servers[0].stop();
    assertTrue(client.objectManager.isPaused());
    servers[0].start();
    assertTrue(client.objectManager.isPaused());
    assertFalse(channel.isConnected());
    servers[1].start();
    assertFalse(client.objectManager.isPaused());
    assertTrue(channel.isConnected());
  }

  @Test
  public void aHandshakeCarriesOnlyTheIdsOfItsGroup() throws Exception {
    DemoClient client = newClient();
    client.commitMap(null);
    TCObject map1 = client.commitMap(null);
    // The restart gives group 1 a second handshake. It carries map1's id but not the id of the map
    // in group 0.
    servers[1].stop();
    servers[1].start();
    List<ClientHandshakeMessage> handshakes = servers[1].getReceived(ClientHandshakeMessage.class);
    assertEquals(2, handshakes.size());
    assertEquals(Collections.singleton(map1.getObjectID()), handshakes.get(1).getObjectIDs());
  }
}
