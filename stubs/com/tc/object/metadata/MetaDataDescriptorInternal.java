// Stand-in for the client core's MetaDataDescriptorInternal.
package com.tc.object.metadata;

public interface MetaDataDescriptorInternal {
}
