// Stand-in for the client core's ObjectStringSerializerImpl.
package com.tc.object.dna.impl;

public class ObjectStringSerializerImpl implements ObjectStringSerializer {
}
