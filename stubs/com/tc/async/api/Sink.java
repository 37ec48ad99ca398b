// Stand-in for the client core's Sink.
package com.tc.async.api;

public interface Sink {
}
