// Stand-in for the client core's SampledRateCounter.
package com.tc.stats.counter.sampled.derived;

public interface SampledRateCounter {
}
