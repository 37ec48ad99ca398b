// Stand-in for the search library's Aggregator.
package com.terracottatech.search.aggregator;

import java.io.Serializable;

public class Aggregator implements Serializable {
  private final String function;
  private final String attributeName;
  private final Object result;

  public Aggregator(String function, String attributeName, Object result) {
    this.function = function;
    this.attributeName = attributeName;
    this.result = result;
  }

  public String getFunction() {
    return function;
  }

  public String getAttributeName() {
    return attributeName;
  }

  public Object getResult() {
    return result;
  }

  /**
   * Adds a value to a result of a function: sum adds it up, min and max keep the smaller or larger;
   * a null result or value stands for none.
   */
  public static Object combine(String function, Object result, Object value) {
    if (result == null || value == null) { return result == null ? value : result; }
    if ("sum".equals(function)) {
      if (result instanceof Double || value instanceof Double) { return ((Number) result).doubleValue()
          + ((Number) value).doubleValue(); }
      return ((Number) result).longValue() + ((Number) value).longValue();
    }
    int c = ((Comparable) value).compareTo(result);
    return ("min".equals(function) ? c < 0 : c > 0) ? value : result;
  }

  @Override
  public String toString() {
    return function + "(" + attributeName + ")=" + result;
  }
}
