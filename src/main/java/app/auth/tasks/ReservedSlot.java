/*
 * Final class with an empty body, declaring nothing of its own.
 */
package app.auth.tasks;

public final class ReservedSlot {}
