// Stand-in for the client core's DSOClientConfigHelper.
package com.tc.object.config;

public interface DSOClientConfigHelper {
}
