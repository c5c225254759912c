/*
 * Empty base type that ArrayBuilderBase extends; its constructor is package-private.
 */
package app.auth.tasks;

public abstract class CollectionBase {
  CollectionBase() {}
}
