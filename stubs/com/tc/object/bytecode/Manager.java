// Stand-in for the client core's Manager.
package com.tc.object.bytecode;

public interface Manager {
}
