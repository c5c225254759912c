package app.auth.tasks;

/**
 * contents starts with four slots, and size counts the filled ones.
 */
abstract class ArrayBuilderBase extends CollectionBase {
  // if forceCopy is true, contents are exposed to the external
  // methods, so we cannot modify it inplace
  Object[] contents = new Object[4];
  boolean forceCopy;
  int size = 0;

  ArrayBuilderBase(final int initialCapacity) {}
}
