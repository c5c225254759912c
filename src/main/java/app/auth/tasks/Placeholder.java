/*
 * Empty final class that has no fields or methods.
 */
package app.auth.tasks;

public final class Placeholder {}
