/*
 * View of a range of a parent ImmutableList that maps each index by adding offset.
 */
package app.auth.tasks;

final class SubList extends ImmutableList {
  final ImmutableList parent;
  final transient int offset;
  final transient int length;

  SubList(final ImmutableList parent, final int from, final int length) {
    this.parent = parent;
    offset = from;
    this.length = length;
  }

  @Override
  final int endOffset() {
    // Offsets add onto the parent's own start offset, which locates the range in the shared
    // internal array.
    return parent.startOffset() + offset + length;
  }

  @Override
  final int startOffset() {
    return parent.startOffset() + offset;
  }

  @Override
  final Object[] internalArray() {
    return parent.internalArray();
  }

  @Override
  public final ImmutableList subList(final int fromIndex, final int toIndex) {
    // Nested ranges go straight to the parent with shifted bounds; with offset 2, subList(1, 3)
    // becomes parent.subList(3, 5), so the new view wraps the same parent.
    IndexChecks.requireRange(fromIndex, toIndex, length);
    return parent.subList(fromIndex + offset, toIndex + offset);
  }

  @Override
  public final Object get(final int index) {
    IndexChecks.requireIndex(index, length, "index");
    return parent.get(index + offset);
  }

  @Override
  public final int size() {
    return length;
  }
}
