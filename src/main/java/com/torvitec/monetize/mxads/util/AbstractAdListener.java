/*
 * Empty abstract base that implements AdListener; subclasses still supply every listener method.
 */
package com.torvitec.monetize.mxads.util;

public abstract class AbstractAdListener implements AdListener {
}
