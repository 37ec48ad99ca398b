// Stand-in for the client core's DNAEncodingInternal.
package com.tc.object.dna.api;

public interface DNAEncodingInternal {
}
