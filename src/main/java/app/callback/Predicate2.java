/*
 * Declares a single-method check that takes an int and answers true or false.
 */
package app.callback;

public interface Predicate2 {
    boolean test(int callback);
}
