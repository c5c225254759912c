/*
 * Caches the first value a delegate provider yields, using double-checked locking on volatile
 * fields. Once a value is stored, the delegate is not called again and get reads the value without
 * locking.
 */
package di;

import inject.InstanceProvider;

public final class ScopedSingletonProvider implements InstanceProvider {
    /**
     * Sentinel for the unset state, so a null returned by the delegate is cached like any other
     * value.
     */
    private static final Object UNINITIALIZED = new Object();
    private volatile InstanceProvider delegate;
    private volatile Object instance = UNINITIALIZED;

    private ScopedSingletonProvider(InstanceProvider delegate) {
        this.delegate = delegate;
    }

    public static InstanceProvider of(InstanceProvider provider) {
        Preconditions.checkNotNull(provider);
        // A provider that already caches is returned as is, avoiding a second wrapper.
        if (provider instanceof ScopedSingletonProvider) {
            return provider;
        }
        return new ScopedSingletonProvider(provider);
    }

    private static Object checkRecursion(Object field, Object toCompare) {
        // The delegate may reenter get on the same thread and set instance first; the outer result
        // is kept only if it is that same object, otherwise this throws.
        if (field == UNINITIALIZED || field == toCompare) {
            return toCompare;
        }
        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + field + " & " + toCompare + ". This is likely due to a circular dependency.");
    }

    @Override
    public Object get() {
        Object result = this.instance;
        Object uninitialized = UNINITIALIZED;
        if (result == uninitialized) {
            synchronized (this) {
                result = this.instance;
                if (result == uninitialized) {
                    result = this.delegate.get();
                    this.instance = checkRecursion(this.instance, result);
                    this.delegate = null;
                }
            }
        }
        return result;
    }
}
