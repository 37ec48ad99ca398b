// Stand-in for the client core's KeysForOrphanedValuesMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;
import com.tc.object.ObjectID;
import com.tc.object.locks.ThreadID;

import java.util.Collection;

public class KeysForOrphanedValuesMessage extends TCMessage {
  private ThreadID threadID;
  private Collection<ObjectID> mapValueObjectIDs;

  public void setThreadID(ThreadID thread) {
    this.threadID = thread;
  }

  public ThreadID getThreadID() {
    return threadID;
  }

  public void setMapValueObjectIDs(Collection<ObjectID> mapValueObjectIDs) {
    this.mapValueObjectIDs = mapValueObjectIDs;
  }

  public Collection<ObjectID> getMapValueObjectIDs() {
    return mapValueObjectIDs;
  }
}
