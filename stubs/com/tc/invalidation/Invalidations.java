// Stand-in for the client core's Invalidations.
package com.tc.invalidation;

public class Invalidations {
}
