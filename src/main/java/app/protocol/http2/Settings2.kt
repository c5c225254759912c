package app.protocol.http2

/** HTTP/2 connection settings. */
class Settings2 {
    /**
     * Bit i of set marks values[i] as present. A stored 0 is therefore distinct from an unset id,
     * which get() also reports as 0.
     */
    private var set = 0
    private val values = IntArray(10)

    /** Returns the value for the setting [id]; 0 if unset. */
    operator fun get(id: Int): Int = values[id]

    /** Returns the header table size, or -1 if unset. */
    fun getHeaderTableSize(): Int = if (isSet(1)) values[1] else -1

    /** Returns the initial window size in bytes, or 65535 if unset. */
    fun getInitialWindowSize(): Int =
        if (isSet(7)) values[7] else 65535

    /** Returns the max streams, or [Int.MAX_VALUE] if unset. */
    fun getMaxStreams(): Int =
        if (isSet(4)) values[4] else Int.MAX_VALUE

    /** Returns the maximum frame size in bytes, or [defaultValue] if unset. */
    fun getMaxFrameSize(defaultValue: Int): Int =
        if (isSet(5)) values[5] else defaultValue

    /** Returns true iff a value for the setting [id] exists. */
    fun isSet(id: Int): Boolean =
        (set and (1 shl id)) != 0

    /**
     * Only ids set in other are copied, and they overwrite ours. Ids unset in other keep our
     * values.
     */
    fun merge(other: Settings2) {
        for (i in 0 until 10) {
            if (!other.isSet(i)) continue
            set(i, other[i])
        }
    }

    /** Sets a value for the setting [id]. */
    operator fun set(id: Int, value: Int): Settings2 {
        // Ids outside 0..9 are dropped silently. That also keeps 1 shl id within the ten bits that
        // set uses.
        if (id < 0 || id >= values.size) return this // Discard unknown settings.
        set = set or (1 shl id)
        values[id] = value
        return this
    }

    /**
     * Counts distinct ids, so setting the same id twice counts once.
     */
    fun size(): Int = set.countOneBits()

    companion object {}
}
