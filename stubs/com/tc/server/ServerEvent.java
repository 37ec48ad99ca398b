// Stand-in for the client core's ServerEvent.
package com.tc.server;

public class ServerEvent {
  private final ServerEventType type;
  private final String cacheName;
  private final Object key;

  public ServerEvent(ServerEventType type, String cacheName, Object key) {
    this.type = type;
    this.cacheName = cacheName;
    this.key = key;
  }

  public String getCacheName() {
    return cacheName;
  }

  public Object getKey() {
    return key;
  }

  @Override
  public String toString() {
    return type + " " + cacheName + "[" + key + "]";
  }
}
