// Stand-in for the client core's Assert.
package com.tc.util;

public class Assert {

  public static void assertTrue(boolean expr) {
    eval(expr);
  }

  public static void assertFalse(boolean expr) {
    eval(!expr);
  }

  public static void assertFalse(String message, boolean expr) {
    if (expr) { throw new AssertionError(message); }
  }

  public static void assertNotNull(Object o) {
    if (o == null) { throw new AssertionError("Object is null"); }
  }

  public static void assertNull(Object o) {
    if (o != null) { throw new AssertionError("Object is not null : " + o); }
  }

  public static void assertEquals(int expected, int actual) {
    if (expected != actual) { throw new AssertionError("Expected <" + expected + "> but was <" + actual + ">"); }
  }

  public static void eval(boolean expr) {
    if (!expr) { throw new AssertionError("Assertion failed"); }
  }
}
