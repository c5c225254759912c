/*
 * Turns text into a Data Matrix barcode image. encode checks the request and picks the shape hint,
 * encodes the text into codewords, looks up a symbol size that fits them, adds error-correction
 * codewords and places their bits in the data area. buildMatrix then puts border rows and columns
 * around each data region to form the module grid, and scaleModules enlarges that grid to the
 * requested pixel size, centred with padding. Each step feeds the next, so they must run in this
 * order.
 */
package barcode.datamatrix;

import barcode.BarcodeFormat;
import barcode.EncodeHintType;
import barcode.Writer;

import bitmatrix.BitMatrix;

import encoder.DefaultPlacement;
import encoder.ErrorCorrection;
import encoder.HighLevelEncoder;
import encoder.SymbolInfo;
import encoder.SymbolShapeHint;

import matrix.ByteMatrix;

import java.util.Map;

public final class DataMatrixWriter implements Writer {
    /**
     * Draws each module as a square block of scale pixels, using the largest whole scale that fits
     * both directions, and centres the leftover space.
     */
    private static BitMatrix scaleModules(ByteMatrix byteMatrix, int requestedWidth, int requestedHeight) {
        int width = byteMatrix.getWidth();
        int height = byteMatrix.getHeight();
        // Taking the max makes both ratios below at least 1, so scale is never 0.
        int outputWidth = Math.max(requestedWidth, width);
        int outputHeight = Math.max(requestedHeight, height);

        // Example: a 10x10 grid asked at 35x25 gives scale min(3, 2) = 2, a 20x20 symbol, left
        // padding (35-20)/2 = 7 and top padding (25-20)/2 = 2.
        int scale = Math.min(outputWidth / width, outputHeight / height);

        int leftPadding = (outputWidth - (width * scale)) / 2;
        int topPadding = (outputHeight - (height * scale)) / 2;

        BitMatrix output;
        // If either requested side is smaller than the grid, the output is exactly grid-sized;
        // scale is already 1 here, because that side's output length equals the grid length.
        if (requestedHeight < height || requestedWidth < width) {
            // Bad size hint: use module size 1, and don't scale
            output = new BitMatrix(width, height);
            topPadding = 0;
            leftPadding = 0;
        } else {
            // Create bitMatrix to hold scaled image, with padding
            output = new BitMatrix(requestedWidth, requestedHeight);
        }
        output.clear();

        for (int inputY = 0, outputY = topPadding; inputY < height; inputY++, outputY += scale) {
            // Write the contents of this row of the byteMatrix
            for (int inputX = 0, outputX = leftPadding; inputX < width; inputX++, outputX += scale) {
                // Modules with any value other than 1 stay off.
                if (byteMatrix.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, scale, scale);
                }
            }
        }
        return output;
    }

    /**
     * Wraps the placed data bits in region borders. The data rows of each region start with
     * a row that is on at even columns and end with an all-on row. The data columns of each region
     * get an on module before them and, after them, a module that is on only in even
     * data rows.
     */
    private static BitMatrix buildMatrix(
            DefaultPlacement placement,
            SymbolInfo symbolInfo,
            int minWidth,
            int minHeight
    ) {
        // Output row counter, which runs ahead of i because border rows are inserted between data
        // rows.
        int matrixY = 0;

        int symbolWidth = symbolInfo.getSymbolDataWidth();
        int symbolHeight = symbolInfo.getSymbolDataHeight();
        // Size of one data region; for example a 16-row data area with 2 vertical regions gives 8
        // rows per region.
        int regionHeight = symbolHeight / symbolInfo.verticalDataRegions;
        int regionWidth = symbolWidth / symbolInfo.horizontalDataRegions;
        // The matrix uses the full symbol size, which includes the border rows and columns added
        // below.
        ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());

        for (int i = 0; i < symbolHeight; i++) {

            int matrixX;
            if (i % regionHeight == 0) {
                matrixX = 0;
                for (int j = 0; j < symbolInfo.getSymbolWidth(); j++) {
                    matrix.setBoolean(matrixX, matrixY, j % 2 == 0);
                    ++matrixX;
                }
                ++matrixY;
            }
            matrixX = 0;
            // matrixX skips ahead for border columns: with regionWidth 8, the data column j = 8
            // lands at x = 11 (border 0, data 1 to 8, borders 9 and 10).
            for (int j = 0; j < symbolWidth; j++) {

                if (j % regionWidth == 0) {
                    matrix.setBoolean(matrixX, matrixY, true);
                    ++matrixX;
                }

                matrix.setBoolean(matrixX, matrixY, placement.getBit(j, i));
                ++matrixX;

                if (j % regionWidth == regionWidth - 1) {
                    matrix.setBoolean(matrixX, matrixY, i % 2 == 0);
                    ++matrixX;
                }
            }
            ++matrixY;
            // After the last data row of a region, the all-on row is written and matrixY moves
            // past it.
            if (i % regionHeight == regionHeight - 1) {
                matrixX = 0;
                for (int j = 0; j < symbolInfo.getSymbolWidth(); j++) {
                    matrix.setBoolean(matrixX, matrixY, true);
                    ++matrixX;
                }
                ++matrixY;
            }
        }

        // The grid now holds every module, and scaleModules turns it into the pixel image.
        return scaleModules(matrix, minWidth, minHeight);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format,
                            int width, int height,
                            Map hints) {

        // Empty text is rejected before any encoding work starts.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        }

        // Zero or too-small sizes are allowed; scaleModules then returns the unscaled grid.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException(
                    "Requested dimensions can't be negative: " + width + 'x' + height);
        }

        // Try to get force shape
        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
        // Hints may be null or lack the shape key; either way FORCE_NONE is kept. A value of
        // another type under that key fails the cast.
        if (hints != null) {
            SymbolShapeHint requestedShape =
                    (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if (requestedShape != null) {
                shape = requestedShape;
            }
        }

        //1. step: Data encodation
        String encoded = HighLevelEncoder.encodeHighLevel(contents, shape, null, null);

        // The symbol size is chosen from the number of encoded codewords and the shape hint.
        SymbolInfo symbolInfo = SymbolInfo.lookup(encoded.length(), shape, null, null, true);

        //2. step: ECC generation
        String codewords = ErrorCorrection.encodeECC(encoded, symbolInfo);

        //3. step: Module placement in Matrix
        DefaultPlacement placement =
                new DefaultPlacement(codewords, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
        // Must run before buildMatrix, which reads the placed bits through getBit.
        placement.place();

        //4. step: low-level encoding
        return buildMatrix(placement, symbolInfo, width, height);
    }
}
