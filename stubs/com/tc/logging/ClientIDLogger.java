// Stand-in for the client core's ClientIDLogger.
package com.tc.logging;

import com.tc.object.ClientIDProvider;

public class ClientIDLogger implements TCLogger {
  private final ClientIDProvider clientIDProvider;
  private final TCLogger logger;

  public ClientIDLogger(ClientIDProvider clientIDProvider, TCLogger logger) {
    this.clientIDProvider = clientIDProvider;
    this.logger = logger;
  }

  public void warn(Object message) {
    logger.warn(clientIDProvider.getClientID() + ": " + message);
  }
}
