// Stand-in for the client core's ServerMapRequestType.
package com.tc.object;

public enum ServerMapRequestType {
  GET_VALUE_FOR_KEY, GET_SIZE, GET_ALL_KEYS }
