// Stand-in for the client core's TCSecurityManager.
package com.tc.net.core.security;

public interface TCSecurityManager {
}
