// Stand-in for the client core's TCClient.
package com.tc.management;

import com.tc.net.core.ConnectionAddressProvider;

public interface TCClient {
  void addServerConfigurationChangedListeners(ConnectionAddressProvider listener);
}
