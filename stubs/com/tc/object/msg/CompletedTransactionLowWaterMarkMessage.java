// Stand-in for the client core's CompletedTransactionLowWaterMarkMessage.
package com.tc.object.msg;

public interface CompletedTransactionLowWaterMarkMessage {
}
