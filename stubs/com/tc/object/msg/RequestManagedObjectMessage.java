// Stand-in for the client core's RequestManagedObjectMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;
import com.tc.object.ObjectID;

import java.util.Set;

public class RequestManagedObjectMessage extends TCMessage {
  private long requestID;
  private Set<ObjectID> objectIDs;
  private ObjectID parentContext;
  private int depth;

  public void initialize(long id, Set<ObjectID> ids, ObjectID parent, int requestDepth) {
    this.requestID = id;
    this.objectIDs = ids;
    this.parentContext = parent;
    this.depth = requestDepth;
  }

  public long getRequestID() {
    return requestID;
  }

  public Set<ObjectID> getObjectIDs() {
    return objectIDs;
  }

  public ObjectID getParentContext() {
    return parentContext;
  }

  public int getDepth() {
    return depth;
  }
}
