// Stand-in for the client core's TCClassFactoryImpl.
package com.tc.object;

import com.tc.object.bytecode.Manager;
import com.tc.object.config.DSOClientConfigHelper;
import com.tc.object.dna.api.DNAEncoding;
import com.tc.object.field.TCFieldFactory;
import com.tc.object.loaders.ClassProvider;
import com.tc.object.servermap.localcache.L1ServerMapLocalCacheManager;

public class TCClassFactoryImpl implements TCClassFactory {
  public TCClassFactoryImpl(TCFieldFactory fieldFactory, DSOClientConfigHelper config, ClassProvider classProvider,
      DNAEncoding dnaEncoding, Manager manager, L1ServerMapLocalCacheManager globalLocalCacheManager,
      RemoteServerMapManager remoteServerMapManager) {
    //
  }
}
