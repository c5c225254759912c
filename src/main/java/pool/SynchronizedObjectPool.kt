/*
 * Serializes release and acquire on a private lock so the inherited stack can be shared across
 * threads.
 */
package pool

class SynchronizedObjectPool<T : Any>(maxSize: Int) : ObjectPool<T>(maxSize) {
    private val lock = Any()

    override fun release(instance: T): Boolean = synchronized(lock) {
        super.release(instance)
    }

    override fun acquire(): T? = synchronized(lock) {
        super.acquire()
    }
}
