/*
 * Marker interface with no members, usable as a type tag for ads.
 */
package com.mx.welvilor.ad

interface AdTag
