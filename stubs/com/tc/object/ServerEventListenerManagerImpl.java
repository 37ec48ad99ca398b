// Stand-in for the client core's server event listeners of one server group.
package com.tc.object;

import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.msg.RegisterServerEventListenerMessage;
import com.tc.object.msg.ServerEventListenerMessageFactory;
import com.tc.object.msg.UnregisterServerEventListenerMessage;
import com.tc.server.ServerEvent;
import com.tc.server.ServerEventType;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ServerEventListenerManagerImpl implements ServerEventListenerManager {
  private final ServerEventListenerMessageFactory messageFactory;
  private final GroupID groupId;
  private final Map<String, ServerEventDestination> destinations = new ConcurrentHashMap<String, ServerEventDestination>();

  public ServerEventListenerManagerImpl(ServerEventListenerMessageFactory messageFactory, GroupID groupId) {
    this.messageFactory = messageFactory;
    this.groupId = groupId;
  }

  public void registerListener(ServerEventDestination destination, Set<ServerEventType> listenTo) {
    destinations.put(destination.getDestinationName(), destination);
    RegisterServerEventListenerMessage message = messageFactory.newRegisterServerEventListenerMessage(groupId);
    message.initialize(destination.getDestinationName(), listenTo);
    message.send();
  }

  public void unregisterListener(ServerEventDestination destination) {
    destinations.remove(destination.getDestinationName());
    UnregisterServerEventListenerMessage message = messageFactory.newUnregisterServerEventListenerMessage(groupId);
    message.initialize(destination.getDestinationName());
    message.send();
  }

  public void dispatch(ServerEvent event, NodeID remoteNode) {
    ServerEventDestination destination = destinations.get(event.getCacheName());
    if (destination != null) {
      destination.handleServerEvent(event);
    }
  }

  public void cleanup() {
    //
  }

  public void initializeHandshake(NodeID thisNode, NodeID remoteNode, ClientHandshakeMessage handshakeMessage) {
    //
  }

  public void pause(NodeID remoteNode, int disconnected) {
    //
  }

  public void unpause(NodeID remoteNode, int disconnected) {
    //
  }

  public void shutdown(boolean fromShutdownHook) {
    //
  }
}
