// Stand-in for the client core's DNA.
package com.tc.object.dna.api;

import com.tc.object.ObjectID;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DNA implements Serializable {
  private final ObjectID objectID;
  private final Map<Object, Object> state;

  public DNA(ObjectID objectID, Map<Object, Object> state) {
    this.objectID = objectID;
    this.state = new HashMap<Object, Object>(state);
  }

  public ObjectID getObjectID() {
    return objectID;
  }

  public Map<Object, Object> getState() {
    return state;
  }

  @Override
  public String toString() {
    return objectID + " " + state;
  }
}
