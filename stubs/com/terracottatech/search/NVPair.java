// Stand-in for the search library's NVPair.
package com.terracottatech.search;

import java.io.Serializable;

public class NVPair implements Serializable {
  private final String name;
  private final Object value;

  public NVPair(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public Object getObjectValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof NVPair)) { return false; }
    NVPair other = (NVPair) o;
    return name.equals(other.name) && (value == null ? other.value == null : value.equals(other.value));
  }

  @Override
  public int hashCode() {
    return name.hashCode() * 31 + (value == null ? 0 : value.hashCode());
  }

  @Override
  public String toString() {
    return name + "=" + value;
  }
}
