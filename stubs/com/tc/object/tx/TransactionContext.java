// Stand-in for the client core's TransactionContext.
package com.tc.object.tx;

public interface TransactionContext {
}
