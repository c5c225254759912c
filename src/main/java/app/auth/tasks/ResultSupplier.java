/*
 * Single-method source of a value; SupplierTaskRunnable expects that value to be a Task.
 */
package app.auth.tasks;

public interface ResultSupplier {
  public Object get();
}
