/*
 * Extends the read-only iterator to ListIterator, making add and set throw as remove already does,
 * so only navigation works.
 */
package app.auth.tasks;

import java.util.ListIterator;

public abstract class UnmodifiableListIterator extends UnmodifiableIterator
    implements ListIterator {
  protected UnmodifiableListIterator() {}

  @Override
  public final void add(final Object e) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void set(final Object e) {
    throw new UnsupportedOperationException();
  }
}
