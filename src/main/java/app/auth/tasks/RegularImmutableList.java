/*
 * Array-backed ImmutableList that exposes only the first length slots of elements, since the array
 * may have more slots.
 */
package app.auth.tasks;

import java.util.Objects;

final class RegularImmutableList extends ImmutableList {
  static final ImmutableList EMPTY = new RegularImmutableList(new Object[0], 0);
  final transient Object[] elements;
  private final transient int length;

  /**
   * The array is stored as given, not copied; ArrayBuilder passes its own buffer and sets
   * forceCopy so its next add copies first.
   */
  RegularImmutableList(final Object[] contents, final int length) {
    elements = contents;
    this.length = length;
  }

  @Override
  final int copyIntoArray(final Object[] dst, final int offset) {
    System.arraycopy(elements, 0, dst, offset, length);
    return length;
  }

  @Override
  final int endOffset() {
    return length;
  }

  @Override
  final int startOffset() {
    return 0;
  }

  @Override
  final Object[] internalArray() {
    return elements;
  }

  @Override
  public final Object get(final int index) {
    IndexChecks.requireIndex(index, length, "index");
    // The index is checked against length rather than the array size, and a null slot throws.
    return Objects.requireNonNull(elements[index]);
  }

  @Override
  public final int size() {
    return length;
  }
}
