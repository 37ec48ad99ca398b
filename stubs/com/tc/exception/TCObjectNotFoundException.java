// Stand-in for the client core's TCObjectNotFoundException.
package com.tc.exception;

public class TCObjectNotFoundException extends RuntimeException {
  public TCObjectNotFoundException(String message) {
    super(message);
  }
}
