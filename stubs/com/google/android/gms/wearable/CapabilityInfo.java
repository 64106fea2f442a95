// Stand-in for play-services-wearable's CapabilityInfo (see Wearable.java): the connected nodes.
package com.google.android.gms.wearable;

import java.util.Set;

/**
 * Lacks getName, which the real CapabilityInfo has.
 */
public interface CapabilityInfo {

  Set<Node> getNodes();
}
