package qrcode;

/**
 * The four error correction levels and the bit values they are encoded with.
 */
public enum ErrorCorrectionLevel {

    /**
     * Bit values follow the encoding, not severity order: M is 0, L is 1, H is 2, Q is 3.
     */
    L(0x01),
    M(0x00),
    Q(0x03),
    H(0x02);

    // Levels indexed by their bit value
    private static final ErrorCorrectionLevel[] BY_BITS = {M, L, H, Q};

    private final int bits;

    ErrorCorrectionLevel(int bits) {
        this.bits = bits;
    }

    public int getBits() {
        return bits;
    }

}
