/*
 * A RectBase whose first two values are zero and whose others are the given width and height.
 */
package msdk;

public final class FloatRect extends RectBase {
    public FloatRect(float width, float height) {
        super(0, 0, width, height);
    }
}
