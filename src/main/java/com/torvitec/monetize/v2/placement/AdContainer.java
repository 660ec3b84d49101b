/*
 * Supplies the FriendlyObstruction list held by an ad container.
 */
package com.torvitec.monetize.v2.placement;

import java.util.List;

public interface AdContainer {

    List<FriendlyObstruction> getAds();
}
