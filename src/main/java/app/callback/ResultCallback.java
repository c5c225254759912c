/*
 * Declares a single-method listener that is handed a Result2 through onResult.
 */
package app.callback;

public interface ResultCallback {
    void onResult(Result2 result);
}
