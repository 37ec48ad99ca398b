// Stand-in for the client core's properties.
package com.tc.properties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class TCPropertiesImpl {
  private static final TCPropertiesImpl INSTANCE = new TCPropertiesImpl();

  private final Properties defaults = new Properties();

  private TCPropertiesImpl() {
    try {
      InputStream in = TCPropertiesImpl.class.getResourceAsStream("/tc.properties");
      try {
        defaults.load(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public static TCPropertiesImpl getProperties() {
    return INSTANCE;
  }

  public String getProperty(String key) {
    return System.getProperty(key, defaults.getProperty(key));
  }

  public long getLong(String key) {
    return Long.parseLong(getProperty(key).trim());
  }
}
