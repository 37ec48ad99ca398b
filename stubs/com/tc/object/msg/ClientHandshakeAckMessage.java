// Stand-in for the client core's ClientHandshakeAckMessage.
package com.tc.object.msg;

import com.tc.net.protocol.tcm.TCMessage;

public class ClientHandshakeAckMessage extends TCMessage {
}
