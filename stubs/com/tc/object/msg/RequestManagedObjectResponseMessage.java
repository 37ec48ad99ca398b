// Stand-in for the client core's RequestManagedObjectResponseMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;
import com.tc.object.ObjectID;
import com.tc.object.dna.api.DNA;

import java.util.Collection;
import java.util.Set;

public class RequestManagedObjectResponseMessage extends TCMessage {
  private final long batchID;
  private final Collection<DNA> objects;
  private final Set<ObjectID> missingObjectIDs;

  public RequestManagedObjectResponseMessage(long batchID, Collection<DNA> objects, Set<ObjectID> missingObjectIDs) {
    this.batchID = batchID;
    this.objects = objects;
    this.missingObjectIDs = missingObjectIDs;
  }

  public long getBatchID() {
    return batchID;
  }

  public Collection<DNA> getObjects() {
    return objects;
  }

  public Set<ObjectID> getMissingObjectIDs() {
    return missingObjectIDs;
  }
}
