// Stand-in for the client core's PlatformRejoinException.
package com.tc.exception;

public class PlatformRejoinException extends RuntimeException {
  public PlatformRejoinException() {
    super();
  }
}
