/*
 * Task base type whose subclasses register a CancelListener and return a task.
 */
package cancel;

public abstract class CancellableTask {
    public abstract CancellableTask withCancelListener(CancelListener listener);
}
