// Stand-in for the client core's AbortableOperationManager.
package com.tc.abortable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AbortableOperationManager {
  private final Set<Thread> aborted = Collections.synchronizedSet(new HashSet<Thread>());

  public void abort(Thread thread) {
    aborted.add(thread);
  }

  /**
   * Answers once for each abort: the mark is cleared by the operation that sees it.
   */
  public boolean isAborted() {
    return aborted.remove(Thread.currentThread());
  }
}
