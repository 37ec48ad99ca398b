// Stand-in for the client core's DNAEncoding.
package com.tc.object.dna.api;

public interface DNAEncoding {
}
