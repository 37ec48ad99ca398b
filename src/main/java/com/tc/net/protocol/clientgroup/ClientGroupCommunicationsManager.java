package com.tc.net.protocol.clientgroup;

import com.tc.net.core.ConnectionAddressProvider;
import com.tc.net.protocol.tcm.CommunicationsManager;
import com.tc.object.session.SessionProvider;

/**
 * Communications manager that can also make one channel over several server groups.
 */
public interface ClientGroupCommunicationsManager extends CommunicationsManager {

  /**
   * One address provider per server group; the first provider's group is the coordinator.
   */
  public ClientGroupMessageChannel createClientGroupChannel(SessionProvider sessionProvider, int maxReconnectTries,
                                                            int socketConnectTimeout,
                                                            ConnectionAddressProvider[] addressProviders);
}
