/*
 * An empty abstract class with no members, kept as a marker type.
 */
package com.lorsalin;

public abstract class AbstractMarkerSupport {}
