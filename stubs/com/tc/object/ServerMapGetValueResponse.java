// Stand-in for the client core's ServerMapGetValueResponse.
package com.tc.object;

import java.util.Map;

public class ServerMapGetValueResponse {
  private final ServerMapRequestID requestID;
  private final Map<Object, Object> values;

  public ServerMapGetValueResponse(ServerMapRequestID requestID, Map<Object, Object> values) {
    this.requestID = requestID;
    this.values = values;
  }

  public ServerMapRequestID getRequestID() {
    return requestID;
  }

  public Map<Object, Object> getValues() {
    return values;
  }
}
