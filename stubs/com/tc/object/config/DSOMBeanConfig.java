// Stand-in for the client core's DSOMBeanConfig.
package com.tc.object.config;

public interface DSOMBeanConfig {
  String[] getTunneledDomains();
}
