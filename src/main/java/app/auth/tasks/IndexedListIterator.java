/*
 * List iterator whose cursor bookkeeping lives in the base class; it fetches elements through the
 * wrapped ImmutableList's get.
 */
package app.auth.tasks;

final class IndexedListIterator extends AbstractIndexedListIterator {
  private final ImmutableList list;

  IndexedListIterator(final ImmutableList list, final int index) {
    super(list.size(), index);
    this.list = list;
  }

  @Override
  protected final Object get(final int index) {
    return list.get(index);
  }
}
