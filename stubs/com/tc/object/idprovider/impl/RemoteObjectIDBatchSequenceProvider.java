// Stand-in for the client core's remote source of object id ranges.
package com.tc.object.idprovider.impl;

import com.tc.net.protocol.tcm.ClientMessageChannel;
import com.tc.net.protocol.tcm.TCMessageType;
import com.tc.object.msg.ObjectIDBatchRequestMessage;
import com.tc.util.sequence.BatchSequenceProvider;
import com.tc.util.sequence.BatchSequenceReceiver;

public class RemoteObjectIDBatchSequenceProvider implements BatchSequenceProvider {
  private final ClientMessageChannel channel;

  public RemoteObjectIDBatchSequenceProvider(ClientMessageChannel channel) {
    this.channel = channel;
  }

  public void requestBatch(BatchSequenceReceiver receiver, int size) {
    ObjectIDBatchRequestMessage message = (ObjectIDBatchRequestMessage) channel.createMessage(
        TCMessageType.OBJECT_ID_BATCH_REQUEST_MESSAGE);
    message.initialize(size);
    message.send();
  }
}
