// Stand-in for the client core's TxnType.
package com.tc.object.tx;

public enum TxnType {
  NORMAL }
