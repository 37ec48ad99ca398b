package com.tc.object.bytecode;

/**
 * Marks objects whose new instances are spread across the server groups by class, one group after
 * the other, whatever transaction creates them.
 */
public interface AAFairDistributionPolicyMarker {
  //
}
