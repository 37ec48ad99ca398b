// Stand-in for the client core's TaskRunner.
package com.tc.util.concurrent;

public interface TaskRunner {
}
