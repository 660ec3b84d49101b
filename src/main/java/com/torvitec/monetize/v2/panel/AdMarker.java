/*
 * Empty type whose only use is as the argument of AdContainer.attach.
 */
package com.torvitec.monetize.v2.panel;

public interface AdMarker {

}
