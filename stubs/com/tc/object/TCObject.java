// Stand-in for the client core's TCObject.
package com.tc.object;

public interface TCObject {
  ObjectID getObjectID();
}
