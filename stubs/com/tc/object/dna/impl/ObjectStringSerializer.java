// Stand-in for the client core's ObjectStringSerializer.
package com.tc.object.dna.impl;

public interface ObjectStringSerializer {
}
