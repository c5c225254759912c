/*
 * Wraps a Short whose 16 bits are read as unsigned, with comparison and text going through
 * Kotlin's toUShort. A stored -1 therefore compares above 1 and prints as 65535.
 */
package unsigned

@JvmInline
value class UShort internal constructor(private val data: Short) : Comparable<UShort> {
    companion object {
        internal fun unbox(v: UShort) = v.data
        internal fun of(data: Short) = UShort(data)

        internal inline fun toStringImpl(s: Short) = s.toUShort().toString()
    }

    override fun compareTo(other: UShort): Int {
        return data.toUShort().compareTo(other.data.toUShort())
    }

    override fun toString(): String = toStringImpl(data)
}
