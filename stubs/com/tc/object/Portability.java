// Stand-in for the client core's Portability.
package com.tc.object;

public interface Portability {
}
