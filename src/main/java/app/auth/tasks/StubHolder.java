/*
 * Final class with no members beyond the implicit default constructor.
 */
package app.auth.tasks;

public final class StubHolder {}
