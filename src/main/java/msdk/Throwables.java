/*
 * Replaces a throwable that has no message with a new Throwable that has an empty message and the
 * same cause; any other throwable is returned unchanged.
 */
package msdk;

public abstract class Throwables {
    public static final Throwable normalize(Throwable throwable) {
        return ensureMessage(throwable);
    }

    private static final Throwable ensureMessage(Throwable throwable) {
        return throwable.getMessage() == null ? new Throwable("", throwable.getCause()) : throwable;
    }
}
