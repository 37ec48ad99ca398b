// Stand-in for the client core's management.
package com.tc.management;

import com.tc.management.beans.MBeanNames;
import com.tc.management.beans.TerracottaOperatorEventsMBean;
import com.tc.management.remote.protocol.terracotta.TunnelingEventHandler;
import com.tc.object.DistributedObjectClient;
import com.tc.operatorevent.OperatorEvent;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.JMException;
import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;

public class L1Management {
  private final MBeanServer mBeanServer = MBeanServerFactory.newMBeanServer();

  public L1Management(TunnelingEventHandler teh, String rawConfigText,
      DistributedObjectClient distributedObjectClient) {
    //
  }

  public void start() throws JMException {
    mBeanServer.registerMBean(new StandardMBean(new OperatorEvents(), TerracottaOperatorEventsMBean.class),
        MBeanNames.OPERATOR_EVENTS_PUBLIC);
  }

  public <T> T findMBean(ObjectName objectName, Class<T> mBeanInterface) throws IOException {
    if (!mBeanServer.isRegistered(objectName)) { throw new IOException("No MBean registered as " + objectName); }
    return JMX.newMBeanProxy(mBeanServer, objectName, mBeanInterface);
  }

  private static final class OperatorEvents implements TerracottaOperatorEventsMBean {
    private final List<OperatorEvent> events = new CopyOnWriteArrayList<OperatorEvent>();

    public void logOperatorEvent(OperatorEvent event) {
      events.add(event);
    }

    public List<OperatorEvent> getOperatorEvents() {
      return events;
    }
  }
}
