package app.auth.tasks;

import java.util.Arrays;
import java.util.Objects;

public final class ArrayBuilder extends ArrayBuilderBase {
  public ArrayBuilder() {
    super(4);
  }

  public final ArrayBuilder add(final Object element) {
    Objects.requireNonNull(element);
    final int newSize = size + 1;
    if (contents.length < newSize) {
      // Grow by about half, or to twice the highest one bit of the old size if that is not enough.
      int newCapacity = contents.length + (contents.length >> 1) + 1;
      if (newCapacity < newSize) {
        final int highestOneBit = Integer.highestOneBit(size);
        newCapacity = highestOneBit + highestOneBit;
      }
      // A negative capacity means int overflow, so it is clamped to Integer.MAX_VALUE.
      contents = Arrays.copyOf(contents, newCapacity < 0 ? Integer.MAX_VALUE : newCapacity);
      forceCopy = false;
    } else if (forceCopy) {
      contents = contents.clone();
      forceCopy = false;
    }

    contents[size++] = element;
    return this;
  }

  public final ImmutableList build() {
    // Later adds must copy first, because the returned list shares contents.
    forceCopy = true;
    return size == 0 ? RegularImmutableList.EMPTY : new RegularImmutableList(contents, size);
  }
}
