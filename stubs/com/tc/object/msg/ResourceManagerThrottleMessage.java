// Stand-in for the client core's ResourceManagerThrottleMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;

public class ResourceManagerThrottleMessage extends TCMessage {
  private final boolean throwException;
  private final float throttle;

  public ResourceManagerThrottleMessage(boolean throwException, float throttle) {
    this.throwException = throwException;
    this.throttle = throttle;
  }

  public boolean getThrowException() {
    return throwException;
  }

  public float getThrottle() {
    return throttle;
  }
}
