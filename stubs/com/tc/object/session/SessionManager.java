// Stand-in for the client core's SessionManager.
package com.tc.object.session;

public interface SessionManager {
}
