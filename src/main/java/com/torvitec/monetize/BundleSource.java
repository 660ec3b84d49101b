/*
 * Supplies a Bundle for a given type string and reports whether it is ready.
 */
package com.torvitec.monetize;

import android.os.Bundle;

public interface BundleSource {

    Bundle loadBundle(String type);

    boolean isReady();

}
