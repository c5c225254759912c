/*
 * Presents a ShortArray as a Collection of this package's UShort. Each element is wrapped on read
 * and its raw Short is stored on write. The size constructor starts with every element at zero.
 */
package unsigned

@JvmInline
value class UShortArray internal constructor(private val storage: ShortArray) : Collection<UShort> {
    constructor(size: Int) : this(ShortArray(size))

    override val size: Int get() = storage.size
    operator fun get(index: Int): UShort = UShort.of(storage[index])
    operator fun set(index: Int, value: UShort) { storage[index] = UShort.unbox(value) }

    override operator fun contains(element: UShort) = storage.contains(UShort.unbox(element))
    override fun containsAll(elements: Collection<UShort>): Boolean =
        (elements as Collection<*>).all { it is UShort && storage.contains(UShort.unbox(it)) }

    override fun isEmpty(): Boolean = storage.isEmpty()
    override fun iterator(): Iterator<UShort> = ShortArrayIterator(storage)
    /**
     * Prints the raw signed shorts, so 65535 shows as -1.
     */
    override fun toString(): String = "UShortArray(storage=${storage.contentToString()})"


    private class ShortArrayIterator(private val array: ShortArray) : Iterator<UShort> {
        private var i = 0

        override fun hasNext() = i < array.size

        override fun next(): UShort {
            // The exception message is the index that ran past the end.
            if (i >= array.size) throw NoSuchElementException("$i")
            return UShort.of(array[i++])
        }
    }
}
