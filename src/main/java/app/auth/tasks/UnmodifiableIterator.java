/*
 * Iterator base whose remove throws UnsupportedOperationException; subclasses supply the rest.
 */
package app.auth.tasks;

import java.util.Iterator;

public abstract class UnmodifiableIterator implements Iterator {
  protected UnmodifiableIterator() {}

  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }
}
