package matrix;

import java.util.Arrays;

/**
 * A class which wraps a 2D array of bytes.
 */
public final class ByteMatrix {

    /**
     * Stored row-major as bytes[y][x], while every accessor takes x first, then y.
     */
    private final byte[][] bytes;
    private final int width;
    private final int height;

    /**
     * Cells start at 0. A negative width or height throws NegativeArraySizeException.
     */
    public ByteMatrix(int width, int height) {
        bytes = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    /**
     * Resets the matrix to a certain value.
     * @param value the matrix will be filled by this value
     */
    public void fill(byte value) {
        for (byte[] aByte : bytes) {
            Arrays.fill(aByte, value);
        }
    }

    /**
     * Gets the matrix value at the specific location.
     * @param x the location X specified
     * @param y the location Y specified
     * @return the value of the location
     */
    public byte get(int x, int y) {
        return bytes[y][x];
    }

    /**
     * Returns the matrix
     * @return the twin dimension array
     */
    public byte[][] getBytes() {
        // Returns the live array, so writes through it change this matrix.
        return bytes;
    }

    /**
     * Returns the height size
     */
    public int getHeight() {
        return height;
    }

    /**
     * Returns the width size
     */
    public int getWidth() {
        return width;
    }

    /**
     * Sets the matrix location value
     *
     * @param x the location X
     * @param y the location Y
     * @param value the location value for this
     */
    public void set(int x, int y, int value) {
        // Only the low 8 bits are kept; for example, 256 stores 0.
        bytes[y][x] = (byte) value;
    }

    /**
     * Sets the matrix location value
     *
     * @param x the location X
     * @param y the location Y
     * @param value the location value for this
     */
    public void setBoolean(int x, int y, boolean value) {
        bytes[y][x] = (byte) (value ? 1 : 0);
    }

    @Override
    public String toString() {
        // Each cell takes two characters: 0 and 1 print as digits, and any other value prints as
        // two spaces.
        StringBuilder result = new StringBuilder(2 * width * height + 2);
        for (int y = 0; y < height; ++y) {
            byte[] bytesY = bytes[y];
            for (int x = 0; x < width; ++x) {
                switch (bytesY[x]) {
                    case 0:
                        result.append(" 0");
                        break;
                    case 1:
                        result.append(" 1");
                        break;
                    default:
                        result.append("  ");
                        break;
                }
            }
            result.append('\n');
        }
        return result.toString();
    }
}
