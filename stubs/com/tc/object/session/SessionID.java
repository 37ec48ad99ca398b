// Stand-in for the client core's SessionID.
package com.tc.object.session;

public class SessionID {
}
