// Stand-in for the client core's long GC logger.
package com.tc.runtime.logging;

import com.sun.management.GarbageCollectionNotificationInfo;
import com.tc.logging.TCLogger;
import com.tc.logging.TCLogging;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.openmbean.CompositeData;

public class LongGCLogger implements NotificationListener {
  private static final TCLogger LOGGER = TCLogging.getLogger(LongGCLogger.class);

  private final long gcTimeOut;

  public LongGCLogger(long gcTimeOut) {
    this.gcTimeOut = gcTimeOut;
  }

  public void handleNotification(Notification notification, Object handback) {
    if (GarbageCollectionNotificationInfo.GARBAGE_COLLECTION_NOTIFICATION.equals(notification.getType())) {
      GarbageCollectionNotificationInfo info = GarbageCollectionNotificationInfo.from((
          CompositeData) notification.getUserData());
      gcFinished(info.getGcName(), info.getGcInfo().getDuration());
    }
  }

  public void gcFinished(String collectorName, long durationMillis) {
    if (durationMillis >= gcTimeOut) {
      fireLongGCEvent(collectorName, durationMillis);
    }
  }

  protected void fireLongGCEvent(String collectorName, long durationMillis) {
    LOGGER.warn(collectorName + " took " + durationMillis + " ms, longer than the " + gcTimeOut + " ms timeout");
  }
}
