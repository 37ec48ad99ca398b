// Stand-in for the client core's ClassProvider.
package com.tc.object.loaders;

public interface ClassProvider {
}
