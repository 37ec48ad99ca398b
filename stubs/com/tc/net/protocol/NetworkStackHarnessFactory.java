// Stand-in for the client core's NetworkStackHarnessFactory.
package com.tc.net.protocol;

public interface NetworkStackHarnessFactory {
}
