/*
 * An Ad2 that also exposes a renderer for showing it in a view.
 */
package com.torvitec.monetize.v2.placement;

import com.torvitec.monetize.v2.Ad2;

public interface ViewAd extends Ad2 {

    ViewAdRenderer getRenderer();
}
