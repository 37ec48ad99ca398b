// Stand-in for the client core's ClientLockStatisticsManagerImpl.
package com.tc.management.lock.stats;

import com.tc.management.ClientLockStatManager;
import com.tc.object.locks.EnterpriseLockDistributionStrategy;

public class ClientLockStatisticsManagerImpl implements ClientLockStatManager {
  public ClientLockStatisticsManagerImpl(EnterpriseLockDistributionStrategy lockDistributionStrategy) {
    //
  }
}
