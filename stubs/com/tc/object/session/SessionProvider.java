// Stand-in for the client core's SessionProvider.
package com.tc.object.session;

public interface SessionProvider {
}
