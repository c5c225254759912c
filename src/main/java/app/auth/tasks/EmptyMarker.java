/*
 * Memberless final class that declares no fields, methods or constructor of its own.
 */
package app.auth.tasks;

public final class EmptyMarker {}
