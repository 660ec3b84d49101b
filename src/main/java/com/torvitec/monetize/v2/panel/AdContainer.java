/*
 * Takes AdMarker objects through a single attach operation.
 */
package com.torvitec.monetize.v2.panel;

public interface AdContainer {

    void attach(AdMarker ad);

}
