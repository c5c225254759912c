/*
 * Keeps up to maxSize released instances in a fixed array used as a stack, so acquire returns the
 * most recently released one. Instances are compared by identity, and this class does no locking
 * itself.
 */
package pool

import androidx.core.util.Pools.Pool

open class ObjectPool<T : Any>(maxSize: Int) : Pool<T> {
    private val items: Array<Any?>
    private var size = 0

    init {
        if (maxSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }
        items = arrayOfNulls(maxSize)
    }

    private fun contains(instance: T): Boolean {
        for (i in 0 until size) {
            if (items[i] === instance) {
                return true
            }
        }
        return false
    }

    override fun release(instance: T): Boolean {
        // Releasing an instance already held throws IllegalStateException, and the identity scan
        // costs O(size) on every release.
        check(!contains(instance)) { "Already in the pool!" }
        // When the pool is full, the instance is not stored and false is returned.
        if (size < items.size) {
            items[size] = instance
            size++
            return true
        }
        return false
    }

    @Suppress("UNCHECKED_CAST")
    override fun acquire(): T? {
        if (size > 0) {
            val lastIndex = size - 1
            val instance = items[lastIndex] as T
            // Clearing the slot stops the pool from holding a reference to the handed-out
            // instance.
            items[lastIndex] = null
            size--
            return instance
        }
        return null
    }
}
