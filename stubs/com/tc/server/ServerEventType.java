// Stand-in for the client core's ServerEventType.
package com.tc.server;

public enum ServerEventType {
  PUT }
