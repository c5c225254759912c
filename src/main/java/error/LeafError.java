/*
 * ChildError subclass that adds only a public no-argument constructor.
 */
package error;

class LeafError extends ChildError {
    public LeafError() {
    }
}
