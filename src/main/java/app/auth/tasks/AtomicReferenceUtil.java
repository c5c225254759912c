package app.auth.tasks;

import java.util.concurrent.atomic.AtomicReference;

/** Compare-and-set that retries while the reference still holds the expected value. */
public abstract class AtomicReferenceUtil {
  public static boolean casLoop(
      AtomicReference atomicReference, Object expect, Object update) {
    do {
      if (atomicReference.compareAndSet(expect, update)) {
        return true;
      }
    } while (atomicReference.get() == expect);
    // Reached only after the reference holds something other than expect. Comparison is by
    // identity.
    return false;
  }
}
