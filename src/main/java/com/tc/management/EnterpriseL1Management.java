package com.tc.management;

import com.tc.management.remote.protocol.terracotta.TunnelingEventHandler;
import com.tc.object.DistributedObjectClient;

/**
 * Client management of the enterprise client, built by both enterprise builders.
 */
public class EnterpriseL1Management extends L1Management {

  /**
   * Adds nothing to L1Management; the three arguments are passed on unchanged.
   */
  public EnterpriseL1Management(TunnelingEventHandler teh, String rawConfigText, DistributedObjectClient client) {
    super(teh, rawConfigText, client);
  }
}
