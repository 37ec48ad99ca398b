// Stand-in for the client core's NodesWithObjectsMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;
import com.tc.object.ObjectID;
import com.tc.object.locks.ThreadID;

import java.util.Collection;

public class NodesWithObjectsMessage extends TCMessage {
  private ThreadID threadID;
  private Collection<ObjectID> objectIDs;

  public void initialize(ThreadID thread, Collection<ObjectID> ids) {
    this.threadID = thread;
    this.objectIDs = ids;
  }

  public ThreadID getThreadID() {
    return threadID;
  }

  public Collection<ObjectID> getObjectIDs() {
    return objectIDs;
  }
}
