// Stand-in for the client core's TunnelingEventHandler.
package com.tc.management.remote.protocol.terracotta;

import com.tc.net.protocol.tcm.ClientMessageChannel;
import com.tc.object.config.DSOMBeanConfig;
import com.tc.util.UUID;

public class TunnelingEventHandler {
  public TunnelingEventHandler(ClientMessageChannel channel, DSOMBeanConfig config, UUID uuid) {
    //
  }
}
