// Stand-in for the client core's TunneledDomainsChangedMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;

public class TunneledDomainsChangedMessage extends TCMessage {
  private String[] tunneledDomains;

  public void initialize(String[] domains) {
    this.tunneledDomains = domains;
  }
}
