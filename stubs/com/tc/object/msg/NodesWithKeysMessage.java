// Stand-in for the client core's NodesWithKeysMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;
import com.tc.object.ObjectID;
import com.tc.object.locks.ThreadID;

import java.util.Collection;

public class NodesWithKeysMessage extends TCMessage {
  private ThreadID threadID;
  private ObjectID mapObjectID;
  private Collection<?> keys;

  public void initialize(ThreadID thread, ObjectID mapID, Collection<?> requestedKeys) {
    this.threadID = thread;
    this.mapObjectID = mapID;
    this.keys = requestedKeys;
  }

  public ThreadID getThreadID() {
    return threadID;
  }

  public ObjectID getMapObjectID() {
    return mapObjectID;
  }

  public Collection<?> getKeys() {
    return keys;
  }
}
