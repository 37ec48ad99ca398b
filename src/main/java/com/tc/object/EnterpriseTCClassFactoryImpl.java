/*
 * Enterprise class factory that passes all seven constructor arguments straight to
 * TCClassFactoryImpl and adds no behaviour of its own, apart from implementing
 * EnterpriseTCClassFactory so that its name constant is available on it.
 */
package com.tc.object;

import com.tc.object.bytecode.Manager;
import com.tc.object.config.DSOClientConfigHelper;
import com.tc.object.dna.api.DNAEncoding;
import com.tc.object.field.TCFieldFactory;
import com.tc.object.loaders.ClassProvider;
import com.tc.object.servermap.localcache.L1ServerMapLocalCacheManager;

public class EnterpriseTCClassFactoryImpl extends TCClassFactoryImpl implements EnterpriseTCClassFactory {

  /**
   * Argument order matches the parent constructor exactly: field factory, config and class
   * provider, then encoding, manager and the two server-map collaborators.
   */
  public EnterpriseTCClassFactoryImpl(final TCFieldFactory fieldFactory, final DSOClientConfigHelper config,
                                      final ClassProvider classProvider, final DNAEncoding dnaEncoding,
                                      final Manager manager,
                                      final L1ServerMapLocalCacheManager globalLocalCacheManager,
                                      final RemoteServerMapManager remoteServerMapManager) {
    super(fieldFactory, config, classProvider, dnaEncoding, manager, globalLocalCacheManager, remoteServerMapManager);
  }

}
