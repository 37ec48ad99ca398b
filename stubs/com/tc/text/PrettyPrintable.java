// Stand-in for the client core's PrettyPrintable.
package com.tc.text;

public interface PrettyPrintable {
}
