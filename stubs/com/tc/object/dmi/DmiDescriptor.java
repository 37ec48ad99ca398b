// Stand-in for the client core's DmiDescriptor.
package com.tc.object.dmi;

import com.tc.object.ObjectID;

import java.io.Serializable;

public class DmiDescriptor implements Serializable {
  private final ObjectID receiverId;
  private final String methodName;

  public DmiDescriptor(ObjectID receiverId, String methodName) {
    this.receiverId = receiverId;
    this.methodName = methodName;
  }

  public ObjectID getReceiverId() {
    return receiverId;
  }

  @Override
  public String toString() {
    return "Dmi[" + methodName + " on " + receiverId + "]";
  }
}
