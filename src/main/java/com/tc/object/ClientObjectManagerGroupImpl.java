/*
 * Specializes the client object manager for a client linked to several server groups, passing the
 * same collaborators to the superclass plus a roots holder built from the group IDs. Pause and
 * unpause are filtered before they reach the superclass: pause only while not paused, unpause only
 * when the disconnected count is zero. The starting-state transition is a no-op, and every
 * object-ID set gathered for a remote node is also used to prune the shared lookup table for that
 * node.
 */
package com.tc.object;

import com.tc.abortable.AbortableOperationManager;
import com.tc.net.GroupID;
import com.tc.net.NodeID;
import com.tc.object.config.DSOClientConfigHelper;
import com.tc.object.idprovider.api.ObjectIDProvider;
import com.tc.object.loaders.ClassProvider;
import com.tc.object.net.DSOClientMessageChannel;
import com.tc.util.ToggleableReferenceManager;

import java.util.Set;

/**
 * Client object manager for a client connected to several server groups. Pausing only happens once and unpausing
 * only once all groups are connected again.
 */
public class ClientObjectManagerGroupImpl extends ClientObjectManagerImpl {

  /**
   * Lookup table pruned to the current object-ID set each time IDs are gathered for a remote node.
   */
  private final ObjectLookupTable objectLookupTable;

  public ClientObjectManagerGroupImpl(ObjectLookupTable objectLookupTable, RemoteObjectManager remoteObjectManager,
                                      DSOClientConfigHelper config, ObjectIDProvider idProvider,
                                      ClientIDProvider cidProvider, ClassProvider cl, TCClassFactory classFactory,
                                      TCObjectFactory objectFactory, Portability portability,
                                      DSOClientMessageChannel channel, ToggleableReferenceManager toggleRefMgr,
                                      TCObjectSelfStore store, GroupID[] gids,
                                      AbortableOperationManager abortableOperationManager) {
    // Roots are kept in a RootsHolder created from the same group IDs.
    super(remoteObjectManager, config, idProvider, cidProvider, cl, classFactory, objectFactory, portability, channel,
          toggleRefMgr, store, new RootsHolder(gids), abortableOperationManager);

    this.objectLookupTable = objectLookupTable;
  }

  @Override
  public void pause(NodeID remote, int disconnected) {
    // A disconnect from a further group while already paused is dropped here, so the superclass
    // pause runs once per pause cycle.
    if (!isPaused()) {
      super.pause(remote, disconnected);
    }
  }

  @Override
  public void unpause(NodeID remote, int disconnected) {
    // Any nonzero count leaves the manager paused; for example, with two groups down, reconnecting
    // one passes 1 and nothing happens, and only the call with 0 unpauses.
    if (disconnected == 0) {
      super.unpause(remote, disconnected);
    }
  }

  /**
   * Empty on purpose in effect: the superclass transition to the starting state is replaced by
   * doing nothing.
   */
  protected void changeStateToStarting() {
    // NOP
  }
  
  @Override
  protected synchronized Set addAllObjectIDs(Set oids, NodeID remoteNode) {
    // The superclass fills the set first, so the lookup table sees the full set it returns.
    oids = super.addAllObjectIDs(oids, remoteNode);
    // Runs under this method's lock, so filling the set and pruning the table for remoteNode
    // happen as one step.
    objectLookupTable.retainObjectsFrom(remoteNode, oids);
    return oids;
  }

}
