// Stand-in for the client core's OnCommitCallable.
package com.tc.object.tx;

public interface OnCommitCallable {
}
