// Stand-in for the client core's ObjectIDClientHandshakeRequester.
package com.tc.object.idprovider.impl;

import com.tc.net.GroupID;
import com.tc.util.sequence.BatchSequenceReceiver;

public class ObjectIDClientHandshakeRequester {
  public ObjectIDClientHandshakeRequester(BatchSequenceReceiver sequence, GroupID groupID) {
    //
  }
}
