/*
 * BaseError subclass that adds only a public no-argument constructor.
 */
package error;

class ChildError extends BaseError {
    public ChildError() {
    }
}
