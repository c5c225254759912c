/*
 * Unchecked exception that carries another Throwable as its cause.
 */
package cancel;

public class WrappedException extends RuntimeException {
    public WrappedException(Throwable cause) {
        super(cause);
    }
}
