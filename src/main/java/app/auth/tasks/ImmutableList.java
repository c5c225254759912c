/*
 * Read-only random-access List base whose subclasses supply size and get; equality, hashing,
 * searches, iteration and sublists are all built on those two calls, and the index-based mutators
 * shown here throw UnsupportedOperationException.
 */
package app.auth.tasks;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class ImmutableList extends AbstractImmutableCollection
    implements List, RandomAccess {
  public static final int ZERO;
  private static final UnmodifiableListIterator EMPTY_ITERATOR;

  ImmutableList() {}

  public static ImmutableList empty() {
    return RegularImmutableList.EMPTY;
  }

  /**
   * The default copy goes element by element through get and returns the count copied, so callers
   * can advance their offset.
   */
  @Override
  int copyIntoArray(final Object[] dst, final int offset) {
    int size = size();
    for (int i = 0; i < size; ++i) {
      dst[offset + i] = this.get(i);
    }
    return size;
  }

  @Override
  public final void add(final int index, final Object element) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean addAll(final int index, final Collection c) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final boolean contains(final Object o) {
    return this.indexOf(o) >= 0;
  }

  /** {@inheritDoc} */
  @Override
  public final boolean equals(final Object obj) {
    boolean isEqual;
    if (obj == this) {
      isEqual = true;
    } else if (obj instanceof List) {
      List that = (List) obj;
      int size = this.size();
      if (size == that.size()) {
        // RandomAccess lists are compared by index and others through an iterator, where any
        // element left over in the other list makes them unequal.
        if (that instanceof RandomAccess) {
          for (int i = 0; i < size; i++) {
            if (!EqualityUtil.areEqual(this.get(i), that.get(i))) {
              return false;
            }
          }
          return true;
        }
        Iterator otherItr = that.iterator();
        for (Object element : this) {
          if (!otherItr.hasNext() || !EqualityUtil.areEqual(element, otherItr.next())) {
            return false;
          }
        }
        return !otherItr.hasNext();
      } else {
        isEqual = false;
      }
    } else {
      isEqual = false;
    }
    return isEqual;
  }

  @Override
  public ImmutableList subList(final int fromIndex, final int toIndex) {
    // Example: on a five-element list, subList(1, 3) gives a SubList with offset 1 and length 2,
    // subList(0, 5) returns this, and subList(2, 2) returns the shared empty list.
    IndexChecks.requireRange(fromIndex, toIndex, size());
    int length = toIndex - fromIndex;
    if (length == this.size()) {
      return this;
    }
    if (length == 0) {
      return RegularImmutableList.EMPTY;
    }
    return new SubList(this, fromIndex, length);
  }

  @Override
  public final int hashCode() {
    // Follows the 31 * hash + element hash formula that the List contract defines; for example, a
    // one-element list [a] gives 31 + a.hashCode().
    int hash = 1;
    int size = this.size();
    for (int i = 0; i < size; ++i) {
      hash = 31 * hash + this.get(i).hashCode();
    }
    return hash;
  }

  @Override
  public final UnmodifiableListIterator listIterator(final int index) {
    // index may equal size, which places the iterator after the last element; an empty list reuses
    // one shared iterator.
    IndexChecks.requirePosition(index, size(), "index");
    return this.isEmpty() ? EMPTY_ITERATOR : new IndexedListIterator(this, index);
  }

  @Override
  public final int indexOf(final Object o) {
    // A null query returns -1 without scanning.
    if (o == null) {
      return -1;
    }

    int size = size();
    for (int i = 0; i < size; i++) {
      if (o.equals(this.get(i))) {
        return i;
      }
    }

    return -1;
  }

  @Override
  public final Iterator iterator() {
    return this.listIterator(0);
  }

  @Override
  public final int lastIndexOf(final Object o) {
    // Scans from the end, so the highest matching index wins.
    if (o == null) {
      return -1;
    }

    int size = this.size();
    for (int i = size - 1; i >= 0; i--) {
      if (o.equals(this.get(i))) {
        return i;
      }
    }

    return -1;
  }

  @Override
  public final ListIterator listIterator() {
    return this.listIterator(0);
  }

  @Override
  public final Object remove(final int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final Object set(final int index, final Object element) {
    throw new UnsupportedOperationException();
  }

  static {
    // The empty iterator is built over RegularImmutableList.EMPTY with cursor 0 and is shared by
    // every empty list's listIterator.
    ZERO = 0;
    EMPTY_ITERATOR = new IndexedListIterator(RegularImmutableList.EMPTY, 0);
  }
}
