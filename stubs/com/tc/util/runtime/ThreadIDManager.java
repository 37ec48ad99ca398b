// Stand-in for the client core's ThreadIDManager.
package com.tc.util.runtime;

import com.tc.object.locks.ThreadID;

import java.util.concurrent.atomic.AtomicLong;

public class ThreadIDManager {
  private final AtomicLong nextID = new AtomicLong();
  private final ThreadLocal<ThreadID> threads = new ThreadLocal<ThreadID>() {
                                                @Override
                                                protected ThreadID initialValue() {
                                                  return new ThreadID(nextID.incrementAndGet());
                                                }
                                              };

  public ThreadID getThreadID() {
    return threads.get();
  }
}
