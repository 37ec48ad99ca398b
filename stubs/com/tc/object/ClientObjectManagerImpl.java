// Stand-in for the client core's object manager.
package com.tc.object;

import com.tc.abortable.AbortableOperationManager;
import com.tc.net.NodeID;
import com.tc.object.config.DSOClientConfigHelper;
import com.tc.object.handshakemanager.ClientHandshakeCallback;
import com.tc.object.idprovider.api.ObjectIDProvider;
import com.tc.object.loaders.ClassProvider;
import com.tc.object.msg.ClientHandshakeMessage;
import com.tc.object.net.DSOClientMessageChannel;
import com.tc.object.tx.ClientTransaction;
import com.tc.util.ToggleableReferenceManager;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

public class ClientObjectManagerImpl implements ClientHandshakeCallback {
  private enum State {
    RUNNING, PAUSED, STARTING }

  private final ObjectIDProvider idProvider;
  private final Map<Object, TCObject> managed = new IdentityHashMap<Object, TCObject>();
  private State state = State.RUNNING;

  public ClientObjectManagerImpl(RemoteObjectManager remoteObjectManager, DSOClientConfigHelper config,
      ObjectIDProvider idProvider, ClientIDProvider clientIDProvider, ClassProvider classProvider,
      TCClassFactory classFactory, TCObjectFactory objectFactory, Portability portability,
      DSOClientMessageChannel channel, ToggleableReferenceManager toggleRefMgr, TCObjectSelfStore tcObjectSelfStore,
      RootsHolder rootsHolder, AbortableOperationManager abortableOperationManager) {
    this.idProvider = idProvider;
  }

  /**
   * The managed peer of pojo; a new one is created in txn.
   */
  public synchronized TCObject lookupOrCreate(Object pojo, ClientTransaction txn) {
    TCObject tco = managed.get(pojo);
    if (tco == null) {
      final ObjectID id = idProvider.next(txn, pojo);
      tco = new TCObject() {
        public ObjectID getObjectID() {
          return id;
        }
      };
      managed.put(pojo, tco);
      txn.createObject(tco);
    }
    return tco;
  }

  public synchronized void pause(NodeID remote, int disconnected) {
    if (state == State.PAUSED) { throw new AssertionError("Attempt to pause while PAUSED"); }
    state = State.PAUSED;
  }

  public synchronized void unpause(NodeID remote, int disconnected) {
    if (state == State.RUNNING) { throw new AssertionError("Attempt to unpause while RUNNING"); }
    state = State.RUNNING;
  }

  protected synchronized boolean isPaused() {
    return state == State.PAUSED;
  }

  protected void changeStateToStarting() {
    state = State.STARTING;
  }

  public synchronized void initializeHandshake(NodeID thisNode, NodeID remoteNode,
      ClientHandshakeMessage handshakeMessage) {
    changeStateToStarting();
    addAllObjectIDs(handshakeMessage.getObjectIDs(), remoteNode);
  }

  protected synchronized Set addAllObjectIDs(Set oids, NodeID remoteNode) {
    for (TCObject tco : managed.values()) {
      oids.add(tco.getObjectID());
    }
    return oids;
  }

  public void cleanup() {
    //
  }

  public void shutdown(boolean fromShutdownHook) {
    //
  }
}
