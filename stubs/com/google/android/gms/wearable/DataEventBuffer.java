// Stand-in for play-services-wearable's DataEventBuffer (see Wearable.java): the events of one change.
package com.google.android.gms.wearable;

import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {

  private final List<DataEvent> events;

  DataEventBuffer(final List<DataEvent> events) {
    this.events = events;
  }

  @Override
  public Iterator<DataEvent> iterator() {
    return events.iterator();
  }
}
