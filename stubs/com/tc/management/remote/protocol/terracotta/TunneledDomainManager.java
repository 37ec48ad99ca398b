// Stand-in for the client core's TunneledDomainManager.
package com.tc.management.remote.protocol.terracotta;

import com.tc.net.protocol.tcm.ClientMessageChannel;
import com.tc.net.protocol.tcm.TCMessageType;
import com.tc.object.config.DSOMBeanConfig;
import com.tc.object.msg.TunneledDomainsChangedMessage;

public class TunneledDomainManager {
  private final ClientMessageChannel channel;
  private final DSOMBeanConfig config;

  public TunneledDomainManager(ClientMessageChannel channel, DSOMBeanConfig config, TunnelingEventHandler teh) {
    this.channel = channel;
    this.config = config;
  }

  public void sendCurrentTunneledDomains() {
    TunneledDomainsChangedMessage message = (TunneledDomainsChangedMessage) channel.createMessage(
        TCMessageType.TUNNELED_DOMAINS_CHANGED_MESSAGE);
    message.initialize(config.getTunneledDomains());
    message.send();
  }
}
