// Stand-in for the client core's ClientIDProvider.
package com.tc.object;

import com.tc.net.ClientID;

public interface ClientIDProvider {
  ClientID getClientID();
}
