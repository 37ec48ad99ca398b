/*
 * Class factory contract that adds a fully qualified class name constant.
 */
package com.tc.object;

public interface EnterpriseTCClassFactory extends TCClassFactory {
  public static final String CDSM_DSO_CLASSNAME = "com.terracotta.toolkit.collections.ConcurrentDistributedServerMapDso";

}
