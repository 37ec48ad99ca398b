// Stand-in for the client core's UUID.
package com.tc.util;

public class UUID {
}
