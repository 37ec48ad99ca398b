// Stand-in for the client core's ObjectIDProvider.
package com.tc.object.idprovider.api;

import com.tc.object.ObjectID;
import com.tc.object.tx.ClientTransaction;

public interface ObjectIDProvider {
  ObjectID next(ClientTransaction txn, Object pojo);
}
