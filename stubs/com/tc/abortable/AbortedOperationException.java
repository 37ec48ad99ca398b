// Stand-in for the client core's AbortedOperationException.
package com.tc.abortable;

public class AbortedOperationException extends Exception {
}
